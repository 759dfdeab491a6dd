/*
 * Spins until the game reaches state 7, then recounts the bonus symbols from the reels and waits
 * for the card bonus (1) or the wheel (2) to start. If the picture board opens between spins, '*'
 * closes it so spinning can go on.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Three or more bonus symbols in view start one of the two bonus games. */
public class BonusTriggerTest extends Phone {

    @Test
    public void threeBonusSymbolsStartABonusGame() throws Exception {
        start();
        newGame();
        long end = System.currentTimeMillis() + 120000;
        while (game() != 7) {
            assertTrue("a bonus in time", System.currentTimeMillis() < end);
            if (game() == 0 && num("SlotGame", "spinPhase") == 1) {
                press(FIRE);
            } else if (game() == 4 && num("SlotGame", "shopPhase") == 1) {
                press(STAR);
            } else {
                sleep(50);
            }
        }
        int[][] reels = (int[][]) get("SlotGame", "reelSymbols");
        TiledSprite[] symbols = (TiledSprite[]) get("SlotGame", "symbols");
        int bonus = 0;
        for (int reel = 0; reel < 5; reel++) {
            for (int row = 0; row < 3; row++) {
                // Each reel has four sprites, with rows 0-2 in the window and row 3 above it, so
                // row + reel * 4 skips the hidden one. The sprite's frame index picks the symbol
                // from that reel's strip, and 8 is the bonus symbol.
                bonus += reels[reel][symbols[row + reel * 4].frameIndex] == 8 ? 1 : 0;
            }
        }
        assertTrue("bonus symbols in view: " + bonus, bonus >= 3);
        waitFor("a bonus game", () -> game() == 1 || game() == 2, 8000);
    }
}
