import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The help text in a text panel; up/down scroll a line, left/right a page, another key leaves. */
public class HelpTest extends Phone {

    @Test
    public void helpScrollsByLineAndPage() throws Exception {
        start();
        choose("Help");
        assertScreen(4);
        TextPanel panel = SlotGameCanvas.textPanel;
        waitFor("the help text", () -> panel.lineCount > 0, 5000);
        assertTrue("more lines than fit", panel.lineCount > 2 * panel.visibleLines);
        press(DOWN, DOWN);
        assertEquals(2, panel.scrollOffset);
        press(UP);
        assertEquals(1, panel.scrollOffset);
        press(RIGHT);
        assertEquals(1 + panel.visibleLines, panel.scrollOffset);
        // Two pages back from 1 + visibleLines would pass 0; the offset stops at 0.
        press(LEFT, LEFT);
        assertEquals(0, panel.scrollOffset);
        press('0');
        assertScreen(3);
    }
}
