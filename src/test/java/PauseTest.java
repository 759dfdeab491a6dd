/*
 * Pauses a running spin twice: once with the right soft key, and once with pauseApp while the
 * canvas is hidden. Each time spinFrame must stop moving, and fire on the menu's Continue must
 * resume the spin.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The right soft key and the phone pausing the MIDlet pause the game; Continue resumes it. */
public class PauseTest extends Phone {

    @Test
    public void pausedGameContinues() throws Exception {
        start();
        newGame();
        press(FIRE);
        press(SOFT_RIGHT);
        assertScreen(3);
        assertEquals("Continue", menuItem());
        int frame = num("SlotGame", "spinFrame");
        sleep(400);
        assertEquals("no spin in the menu", frame, num("SlotGame", "spinFrame"));
        press(FIRE);
        assertScreen(6);
        waitFor("the spin to go on", () -> num("SlotGame", "spinFrame") > frame, 2000);
        waitFor("the spin to end", () -> game() == 0 && num("SlotGame", "spinPhase") == 1, 10000);

        int credits = money();
        press(FIRE);
        // The canvas is fetched before the pause, and hideNotify and showNotify are called by hand
        // to match the phone hiding and showing the display.
        SlotGameCanvas canvas = (SlotGameCanvas) access().getDisplayAccess().getCurrent();
        access().pauseApp();
        canvas.hideNotify();
        int paused = num("SlotGame", "spinFrame");
        sleep(400);
        assertEquals("no spin while paused", paused, num("SlotGame", "spinFrame"));
        access().startApp();
        canvas.showNotify();
        waitFor("the menu", () -> screen() == 3, 2000);
        press(FIRE);
        waitFor("the spin to go on", () -> num("SlotGame", "spinFrame") > paused, 2000);
        waitFor("the spin to end", () -> game() != 0 || num("SlotGame", "spinPhase") == 1, 10000);
        // The bet here costs 1 credit, so the credits must equal the earlier amount minus 1 plus
        // lastWin, showing the resumed spin belongs to the same game.
        assertEquals("the same game", credits - 1 + num("SlotGame", "lastWin"), money());
    }
}
