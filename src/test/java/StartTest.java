/*
 * Boots the emulator headless on Init and checks the splash at screen 0 holds the logo and loading
 * bar, then that once the menu opens the load stands at 100, the logo is released and New Game
 * comes first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The splash with the logo and the loading bar, then the main menu. */
public class StartTest extends Phone {

    @Test
    public void splashLoadsThenMenuOpens() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Init"});
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        assertScreen(0);
        assertNotNull("logo", get("SlotGameCanvas", "logoImage"));
        assertNotNull("loading bar", get("SlotGameCanvas", "progressImage"));
        awaitMenu();
        assertEquals(100, num("SlotGameCanvas", "loadProgress"));
        assertNull("splash images released", get("SlotGameCanvas", "logoImage"));
        assertEquals("New Game", menuItem());
    }
}
