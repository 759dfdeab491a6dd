/*
 * Lays out text in a TextPanel and reads back its private segments to check word wrapping, the %
 * style marks and the clamping of scrolling. Each test builds its own panel, and the phone is
 * started once for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text panel: wrapping within the width, the style marks, and the scrolling bounds. */
public class TextPanelTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    /** The laid out lines, each segment as text, or as [text] where bold and /text/ where italic. */
    private static Vector lines(TextPanel panel) {
        Vector lines = new Vector();
        // Segments of one line are appended in order, so several styles on one line come out as a
        // single string such as plain /it/ 100% %x.
        for (Object segment : (Vector) read(TextPanel.class, "wrapped", panel)) {
            int line = (Integer) read(segment.getClass(), "line", segment);
            int style = (Integer) read(segment.getClass(), "style", segment);
            String text = (String) read(segment.getClass(), "text", segment);
            // Pads with empty strings so a segment can be placed on a line that no earlier segment
            // reached.
            while (lines.size() <= line) {
                lines.addElement("");
            }
            lines.setElementAt(lines.elementAt(line) + (style == Font.STYLE_BOLD ? "[" + text + "]"
                    : style == Font.STYLE_ITALIC ? "/" + text + "/" : text), line);
        }
        return lines;
    }

    @Test
    public void textWrapsAtSpacesWithinTheWidth() {
        Font font = Font.getFont(0, 0, 0);
        String text = "alpha beta gamma delta epsilon zeta eta theta";
        // The width fits exactly the first three words, so delta must start the second line.
        int width = font.stringWidth("alpha beta gamma");
        TextPanel panel = new TextPanel();
        panel.setText(text);
        panel.layout(0, 0, width, 200, 0);
        Vector lines = lines(panel);
        assertEquals(lines.size(), panel.lineCount);
        assertEquals("alpha beta gamma", lines.elementAt(0));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width && !line.startsWith(" ") && !line.endsWith(" "));
            joined.append(i > 0 ? " " : "").append(line);
        }
        // Joining the lines with single spaces rebuilds the input, so wrapping drops only the
        // spaces it breaks at.
        assertEquals(text, joined.toString());

        panel.clear();
        panel.setText("abcdefghij");
        panel.layout(0, 0, font.stringWidth("abcd"), 200, 0);
        assertEquals("a word wider than the line is cut", "[abcd, efgh, ij]", lines(panel).toString());
    }

    @Test
    public void marksSetTheStyleOfTheirText() {
        TextPanel panel = new TextPanel();
        panel.setText("%bHead%b\nplain %iit%i 100%% %x");
        panel.layout(0, 0, 170, 200, 0);
        // %b and %i switch bold and italic, %% gives one %, an unknown mark such as %x is kept as
        // written, and a newline starts a new line.
        assertEquals("[[Head], plain /it/ 100% %x]", lines(panel).toString());

        panel.clear();
        panel.setText("ends in %");
        panel.layout(0, 0, 170, 200, 0);
        assertEquals("a lone % at the end stays", "[ends in %]", lines(panel).toString());
    }

    @Test
    public void scrollingStaysWithinTheText() {
        TextPanel panel = new TextPanel();
        panel.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10");
        panel.layout(0, 0, 170, 4 * Font.getFont(0, 0, 0).getHeight(), 0);
        assertEquals(10, panel.lineCount);
        assertEquals(4, panel.visibleLines);
        // Ten lines with four visible clamp the offset to 10 - 4 = 6. Then scrollBy(-1) gives 5, a
        // page up of four gives 1, the next page up stops at 0, and scrollBy(0) returns to the top
        // after pageDown.
        panel.scrollBy(100);
        assertEquals(6, panel.scrollOffset);
        panel.scrollBy(-1);
        panel.pageUp();
        assertEquals(1, panel.scrollOffset);
        panel.pageUp();
        assertEquals(0, panel.scrollOffset);
        panel.pageDown();
        panel.scrollBy(0);
        assertEquals("0 goes back to the top", 0, panel.scrollOffset);

        panel.clear();
        panel.setText("short");
        panel.layout(0, 0, 170, 200, 0);
        panel.pageDown();
        assertEquals("nothing to scroll", 0, panel.scrollOffset);
    }
}
