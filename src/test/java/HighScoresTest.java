/*
 * Reads the seeded HiS record: a count byte, then an int score and a UTF name for each entry, with
 * scores never rising. It restarts to check the record is not written again. It then opens the
 * high score screen, waits for its scroll position to move, and leaves it once with fire and once
 * with the right soft key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

/** Ten names seeded on the first start, kept in "HiS", shown scrolling; fire or a soft key leaves. */
public class HighScoresTest extends Phone {

    @Test
    public void seededTableIsKeptAndShown() throws Exception {
        start();
        DataInputStream scores = record("HiS");
        assertEquals(10, scores.readByte());
        String[] names = new String[10];
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            int score = scores.readInt();
            assertTrue("descending", score <= last);
            last = score;
            names[i] = scores.readUTF();
        }
        // The names are sorted before the comparison, so only the set of names is checked, not
        // which score each one holds.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"ALEX", "ALINA", "CLARA", "DARLA", "JANA", "LUCY", "LYDIA", "MAJA", "MARIA", "TANJA"}, names);

        byte[] seeded = GraphicsUtil.loadRecord("HiS");
        restart();
        assertArrayEquals("kept, not seeded again", seeded, GraphicsUtil.loadRecord("HiS"));

        choose("High Scores");
        assertScreen(8);
        waitFor("the table", () -> get("SlotGameCanvas", "scoreRows") != null, 5000);
        int top = num("SlotGameCanvas", "scrollY");
        waitFor("scrolling", () -> num("SlotGameCanvas", "scrollY") != top, 5000);
        press(FIRE);
        assertScreen(3);
        choose("High Scores");
        press(SOFT_RIGHT);
        assertScreen(3);
    }
}
