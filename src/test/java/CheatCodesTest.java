/*
 * startPhone runs once, so both tests share one running MIDlet and its record store. Before each
 * test, a game left on the slot machine screen is paused with the right soft key and a new game is
 * started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The key codes for the wheel, 1500 credits and the card bonus; such a game earns no high score. */
public class CheatCodesTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Before
    public void backToMenu() {
        if (screen() == 6) {
            press(SOFT_RIGHT);
        }
        newGame();
    }

    @Test
    public void codesAddCreditsAndOpenTheWheel() {
        type("789987789");
        // A new game starts at 100 credits, so 1600 means the code added 1500.
        assertEquals(1600, money());
        type("987987987");
        waitFor("the wheel", () -> game() == 2, 5000);
    }

    @Test
    public void gameWithACodeEarnsNoHighScore() throws Exception {
        byte[] scores = GraphicsUtil.loadRecord("HiS");
        type("789789789");
        waitFor("the card bonus", () -> game() == 1, 5000);
        playToGameOver();
        press(FIRE);
        waitFor("the menu", () -> screen() == 3, 5000);
        assertArrayEquals(scores, GraphicsUtil.loadRecord("HiS"));
    }
}
