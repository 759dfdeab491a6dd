import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start on a screen larger than 230 pixels each way: the loading ends and the menu opens there too. */
public class LargeScreenTest extends Phone {

    @Test
    public void menuOpensOnALargeScreen() throws Exception {
        // A resizable device of 240 by 320 pixels, larger than 230 each way.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Init"});
        awaitMenu();
        assertEquals(240, num("SlotGameCanvas", "screenWidth"));
        assertEquals("New Game", menuItem());
    }
}
