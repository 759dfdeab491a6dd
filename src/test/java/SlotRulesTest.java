/*
 * Tests SlotGame's static rules without a running phone. It builds twenty reel sprites, places
 * chosen symbols, writes them into the game's fields by reflection and calls its private methods.
 * Before each test, reel 0 shows 6 and reel 1 shows 5 on every row, so no run passes the first
 * reel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules of the slot machine: pay lines and pay table, the bonus count, the cards, the wheel, the prices. */
public class SlotRulesTest {

    /**
     * REELS[reel][i] is the symbol at frame i of that reel's sprite sequence.
     */
    private static final int[][] REELS = (int[][]) get("reelSymbols");
    private TiledSprite[] symbols = new TiledSprite[20];

    private static Object get(String name) {
        return Phone.read(SlotGame.class, name, null);
    }

    private static void set(String name, Object value) throws Exception {
        Field field = SlotGame.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A void method returns null, which is read as 0, so the result matters only for int methods.
     */
    private static int call(String name) throws Exception {
        Method method = SlotGame.class.getDeclaredMethod(name);
        method.setAccessible(true);
        Object result = method.invoke(null);
        return result == null ? 0 : (Integer) result;
    }

    /** Puts the symbol in view on the reel at the row (0-2 in the window, 3 above it). */
    private void show(int reel, int row, int symbol) {
        int index = 0;
        // Takes the first frame on that reel's strip that holds the symbol.
        while (REELS[reel][index] != symbol) {
            index++;
        }
        symbols[row + reel * 4].setFrame(index);
    }

    @Before
    public void reelsWithoutWins() throws Exception {
        for (int reel = 0; reel < 5; reel++) {
            for (int row = 0; row < 4; row++) {
                symbols[row + reel * 4] = new TiledSprite();
                symbols[row + reel * 4].setSequence(REELS[reel]);
                show(reel, row, reel == 0 ? 6 : reel == 1 ? 5 : 4);
            }
        }
        set("symbols", symbols);
        set("lineMatchCounts", new byte[9]);
    }

    @Test
    public void linesPayTheRunFromTheLeftReel() throws Exception {
        set("bet", 9);
        for (int reel = 0; reel < 5; reel++) {
            show(reel, 1, 0);
        }
        assertEquals("five on the middle line", 1000, call("calculatePayout"));
        assertEquals(5, ((byte[]) get("lineMatchCounts"))[0]);
        show(2, 1, 4);
        // Reel 2 now shows 4, so the run stops at three 0s, which pays 50.
        assertEquals("the run ends at the third reel", 50, call("calculatePayout"));
        show(0, 1, 7);
        show(1, 1, 7);
        assertEquals("two of a low symbol pay nothing", 0, call("calculatePayout"));
        for (int reel = 0; reel < 3; reel++) {
            show(reel, 0, 2);
        }
        assertEquals("three on the bottom line, two on the seventh", 100 + 25, call("calculatePayout"));
        assertEquals(3, ((byte[]) get("lineMatchCounts"))[1]);
        assertEquals(2, ((byte[]) get("lineMatchCounts"))[6]);
        set("bet", 1);
        assertEquals("only the bet's lines", 0, call("calculatePayout"));
    }

    @Test
    public void threeBonusSymbolsInViewTrigger() throws Exception {
        show(0, 0, 8);
        show(2, 1, 8);
        show(4, 3, 8);
        // The third 8 is on row 3, above the window, so only two count.
        assertEquals("above the window", 0, call("hasBonusTrigger"));
        show(4, 2, 8);
        assertEquals(1, call("hasBonusTrigger"));
    }

    @Test
    public void cardsHideTwoPrizesAndARivet() throws Exception {
        for (int round = 0; round < 50; round++) {
            call("shuffleBoxValues");
            int[] cards = ((int[]) get("boxValues")).clone();
            Arrays.sort(cards);
            assertArrayEquals(new int[] {0, 10, 25}, cards);
        }
    }

    @Test
    public void wheelHasSixteenFieldsHalfOfThemPrizes() throws Exception {
        set("wheelQuadrant", (byte) 0);
        set("wheelAngle", (short) 0);
        int[] fields = new int[16];
        // Starts from angle 0 and reads one field's payout before each advance. After 16 steps
        // quadrant and angle are 0 again.
        for (int i = 0; i < 16; i++) {
            fields[i] = call("wheelPayout");
            call("advanceWheel");
        }
        assertArrayEquals(new int[] {10, 0, 10, 0, 10, 0, 10, 0, 25, 0, 10, 0, 10, 0, 10, 0}, fields);
        assertEquals("round once", 0, ((Number) get("wheelQuadrant")).intValue() + ((Number) get("wheelAngle")).intValue());
    }

    @Test
    public void eachPictureCostsTwoMoreAPieceUpToTheLast() throws Exception {
        // Starting at level 1 with piece 4 bought, each advanceLevel adds 2 to the price, up to 20
        // at level 6, and clears purchased.
        SlotGame.level = 1;
        ((byte[]) get("purchased"))[4] = 1;
        for (int price = 12; price <= 20; price += 2) {
            call("advanceLevel");
            assertEquals(price, ((byte[]) get("prices"))[8]);
        }
        assertEquals(6, SlotGame.level);
        assertEquals(0, ((byte[]) get("purchased"))[4]);
        // One more advance from level 6 sets allPicturesUnlocked and returns to level 1, and the
        // price label stays at $20.
        call("advanceLevel");
        assertEquals("all pictures done", true, SlotGame.allPicturesUnlocked);
        assertEquals(1, SlotGame.level);
        assertEquals("$20", ((String[]) get("priceLabels"))[0]);
    }
}
