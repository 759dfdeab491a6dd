/*
 * Builds HighScoreTable objects directly and reads them back through size, getLabel and getScore.
 * The tests check the descending order, the lowest entry dropping from a full table, and reloading
 * from a store. Each test uses its own store name.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The high score table: its order, a full table, and the record store. */
public class HighScoreTableTest extends Phone {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    /**
     * Joins entries 1 to size as label, score and a space, so three entries read, for example,
     * "A30 B20 C10 ".
     */
    private static String entries(HighScoreTable table) {
        StringBuffer text = new StringBuffer();
        for (int i = 1; i <= table.size(); i++) {
            text.append(table.getLabel(i)).append(table.getScore(i)).append(' ');
        }
        return text.toString();
    }

    @Test
    public void scoresStayInOrderAndAFullTableDropsTheLowest() {
        HighScoreTable table = new HighScoreTable("T1", 3);
        assertEquals("an empty table takes any score", 1, table.indexFor(0));
        table.add("B", 20);
        table.add("A", 30);
        table.add("C", 10);
        assertEquals("A30 B20 C10 ", entries(table));
        assertEquals("no better than the lowest", 0, table.indexFor(10));
        // indexFor gives the 1-based place a score would take, or 0 if it cannot enter. 11 beats
        // only C10, so it takes place 3; 31 tops A30, so it takes place 1.
        assertEquals(3, table.indexFor(11));
        assertEquals(1, table.indexFor(31));
        table.add("E", 5);
        assertEquals("A30 B20 C10 ", entries(table));
        table.add("D", 15);
        assertEquals("A30 B20 D15 ", entries(table));
        table.add("F", 20);
        assertEquals("an equal score goes after", "A30 B20 F20 ", entries(table));
    }

    @Test
    public void savedTableLoadsAgain() {
        HighScoreTable table = new HighScoreTable("T2", 5);
        table.add("A", 10);
        table.add("B", 20);
        table.save();
        assertEquals("B20 A10 ", entries(new HighScoreTable("T2", 5)));
        assertEquals("only what fits", "B20 ", entries(new HighScoreTable("T2", 1)));
    }
}
