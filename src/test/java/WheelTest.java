/*
 * Plays a new game to the wheel and spins until a spin lands on an empty field, then checks that
 * money rose by the prizes and that totalWinnings equals them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The power bar, the spinning arrow, prizes until an empty field, then the win is paid. */
public class WheelTest extends Phone {

    @Test
    public void wheelAddsPrizesUntilAnEmptyField() throws Exception {
        start();
        newGame();
        type("987987987");
        waitFor("the wheel", () -> game() == 2, 5000);
        int credits = money();
        int won = 0;
        while (true) {
            press(FIRE);
            assertEquals("power bar", 1, num("SlotGame", "wheelPhase"));
            press(FIRE);
            waitFor("the arrow to stop", () -> num("SlotGame", "wheelPhase") == 0 || num("SlotGame", "wheelPhase") == 4, 20000);
            // pendingWin keeps growing over the spins, so this spin's prize is its rise; with 10
            // already won and pendingWin at 35, the prize is 25.
            int prize = num("SlotGame", "pendingWin") - won;
            if (num("SlotGame", "wheelPhase") == 4) {
                assertEquals("an empty field", 0, prize);
                break;
            }
            assertTrue("prize " + prize, prize == 10 || prize == 25);
            won += prize;
        }
        waitFor("the picture board", () -> game() == 4, 8000);
        assertEquals(credits + won, money());
        assertEquals(won, num("SlotGame", "totalWinnings"));
    }
}
