import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** At 0 credits GAME OVER, then the name entry if the total makes the table, else the table. */
public class GameOverTest extends Phone {

    @Test
    public void noCreditsEndsTheGame() throws Exception {
        start();
        newGame();
        playToGameOver();
        assertEquals(0, money());
        int total = num("SlotGame", "totalWinnings");
        press(FIRE);
        waitFor("the scores", () -> screen() == 7 || screen() == 8, 5000);
        // indexFor is 0 when the total misses the table, giving screen 8, the table; otherwise 7,
        // the name entry.
        assertScreen(SlotGameCanvas.highScores.indexFor(total) == 0 ? 8 : 7);
    }
}
