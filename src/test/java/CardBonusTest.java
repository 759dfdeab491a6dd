/*
 * Enters the card bonus with 789789789, then presses 1, 2 and 3 in turn, reading each card's value
 * from boxValues before uncovering it. Each prize must add to pendingWin, and a zero card, the
 * rivet, must end the round. The sum is then paid to the credits and the total, and the picture
 * board opens.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Keys 1/2/3 uncover a card; prizes add up until the rivet; the win is paid, the picture board opens. */
public class CardBonusTest extends Phone {

    @Test
    public void cardsAddPrizesUntilTheRivet() throws Exception {
        start();
        newGame();
        type("789789789");
        waitFor("the card bonus", () -> game() == 1 && num("SlotGame", "bonusPhase") == 0, 5000);
        int credits = money();
        int won = 0;
        // The loop has no end test: it leaves only through the break at the rivet or a failed
        // wait.
        for (int key = '1'; ; key = key == '3' ? '1' : key + 1) {
            waitFor("the cards", () -> num("SlotGame", "bonusPhase") == 0, 5000);
            int value = ((int[]) get("SlotGame", "boxValues"))[key - '1'];
            press(key);
            waitFor("the card", () -> num("SlotGame", "bonusPhase") >= 2, 5000);
            if (value == 0) {
                assertEquals("the rivet ends it", 3, num("SlotGame", "bonusPhase"));
                break;
            }
            won += value;
            assertEquals(won, num("SlotGame", "pendingWin"));
        }
        waitFor("the picture board", () -> game() == 4, 5000);
        assertEquals(credits + won, money());
        assertEquals(won, num("SlotGame", "totalWinnings"));
    }
}
