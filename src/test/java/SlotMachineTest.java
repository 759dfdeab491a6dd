/*
 * Sets the bet, with the paylines shown, spins, and recomputes the win from the stopped reels
 * using the game's own pay lines and pay table. Credits, total and last win must match, and each
 * of the nine lines must be marked exactly when it paid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bet of 1-9 paylines, the spin, and the win of the stopped reels on the bet's lines. */
public class SlotMachineTest extends Phone {

    @Test
    public void spinPaysTheStoppedReelsOnTheBetLines() throws Exception {
        start();
        newGame();
        assertEquals(100, money());
        // Ten presses go past 9, and the bet must stop at 9.
        press(UP, UP, UP, UP, UP, UP, UP, UP, UP, UP);
        assertEquals(9, num("SlotGame", "bet"));
        assertEquals("paylines shown", 1, num("SlotGame", "paylinesVisible"));
        press(DOWN);
        assertEquals(8, num("SlotGame", "bet"));

        press(FIRE);
        assertEquals(92, money());
        waitFor("the reels to stop", () -> game() != 0 || num("SlotGame", "spinPhase") == 1, 10000);
        int win = 0;
        boolean[] winning = new boolean[9];
        int[][] reels = (int[][]) get("SlotGame", "reelSymbols");
        int[][] pays = (int[][]) get("SlotGame", "payTable");
        byte[][] lines = (byte[][]) get("SlotGame", "payLines");
        TiledSprite[] symbols = (TiledSprite[]) get("SlotGame", "symbols");
        for (int line = 0; line < 8; line++) {
            int first = reels[0][symbols[lines[line][0]].frameIndex];
            int matches = 0;
            while (matches < 4 && reels[matches + 1][symbols[lines[line][matches + 1]].frameIndex] == first) {
                matches++;
            }
            win += pays[first][matches];
            winning[line] = pays[first][matches] > 0;
        }
        assertEquals(92 + win, money());
        assertEquals(win, num("SlotGame", "totalWinnings"));
        assertEquals(win, num("SlotGame", "lastWin"));
        byte[] shown = (byte[]) get("SlotGame", "lineMatchCounts");
        for (int line = 0; line < 9; line++) {
            assertEquals("line " + line + " shown", winning[line], shown[line] > 0);
        }
        if (win > 0) {
            assertEquals("winning lines shown", 3, game());
        } else {
            assertTrue(game() == 0 || game() == 7);
        }
    }
}
