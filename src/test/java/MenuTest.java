/*
 * Steps through the menu with the arrows, first from the main menu and then in a paused game,
 * where Continue is the first item. Down and right move forward, up and left move back, and both
 * wrap at the ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The arrows cycle the menu items, Continue only while a game runs; fire chooses. */
public class MenuTest extends Phone {

    @Test
    public void arrowsCycleItemsAndFireChooses() throws Exception {
        start();
        String[] items = {"New Game", "Help", "Gallery", "Sound: on", "High Scores", "Exit Game"};
        for (int i = 1; i <= items.length; i++) {
            press(DOWN);
            // i % items.length makes the sixth press land on New Game again, which shows the list
            // wraps.
            assertEquals(items[i % items.length], menuItem());
        }
        press(UP);
        assertEquals("Exit Game", menuItem());
        press(LEFT);
        assertEquals("High Scores", menuItem());
        press(RIGHT, RIGHT);
        assertEquals("New Game", menuItem());

        newGame();
        press(SOFT_RIGHT);
        assertScreen(3);
        assertEquals("Continue", menuItem());
        press(UP, DOWN, DOWN);
        assertEquals("New Game", menuItem());
        press(UP, UP);
        assertEquals("Exit Game", menuItem());
        press(LEFT);
        assertEquals("High Scores", menuItem());
        press(FIRE);
        assertScreen(8);
    }
}
