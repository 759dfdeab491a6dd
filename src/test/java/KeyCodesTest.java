/*
 * Each direction and fire accepts both its navigation key code and its digit, while each soft key
 * accepts only its own code. The mask sets and clears one bit per key held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The keys: arrows and digits read alike, and the mask of the keys held down. */
public class KeyCodesTest extends Phone {

    @Test
    public void keysAndTheirMask() throws Exception {
        start();
        assertTrue(KeyCodes.isUp(UP) && KeyCodes.isUp('2') && KeyCodes.isDown(DOWN) && KeyCodes.isDown('8'));
        assertTrue(KeyCodes.isLeft(LEFT) && KeyCodes.isLeft('4') && KeyCodes.isRight(RIGHT) && KeyCodes.isRight('6'));
        assertTrue(KeyCodes.isFire(FIRE) && KeyCodes.isFire('5') && KeyCodes.isSoftLeft(SOFT_LEFT) && KeyCodes.isSoftRight(SOFT_RIGHT));
        assertFalse(KeyCodes.isUp(DOWN) || KeyCodes.isFire(SOFT_LEFT) || KeyCodes.isSoftLeft(SOFT_RIGHT) || KeyCodes.isUp(0));

        // keyMask is static and may hold bits from earlier presses, so it is zeroed for the sums
        // below.
        KeyCodes.keyMask = 0;
        assertEquals(1, KeyCodes.addKeyMask(UP));
        // '2' sets both the up bit 0 and its own bit 7, so after UP the mask is 1 | 128 = 129.
        assertEquals("a digit and up", 1 | 1 << 7, KeyCodes.addKeyMask('2'));
        assertEquals(1 | 1 << 7 | 1 << 6, KeyCodes.addKeyMask('1'));
        KeyCodes.addKeyMask('5');
        KeyCodes.addKeyMask(STAR);
        KeyCodes.addKeyMask('#');
        KeyCodes.addKeyMask(SOFT_LEFT);
        KeyCodes.addKeyMask(SOFT_RIGHT);
        assertEquals(1 | 1 << 4 | 1 << 6 | 1 << 7 | 1 << 10 | 1 << 15 | 1 << 16 | 1 << 17 | 1 << 18, KeyCodes.keyMask);
        // Releasing '2' clears the up bit 0 along with bit 7, although UP was pressed on its own.
        assertEquals("up goes with '2'", 1 << 4 | 1 << 6 | 1 << 10 | 1 << 15 | 1 << 16 | 1 << 17 | 1 << 18, KeyCodes.removeKeyMask('2'));
        KeyCodes.removeKeyMask('5');
        KeyCodes.removeKeyMask(STAR);
        KeyCodes.removeKeyMask('#');
        KeyCodes.removeKeyMask(SOFT_LEFT);
        KeyCodes.removeKeyMask(SOFT_RIGHT);
        assertEquals(1 << 6, KeyCodes.removeKeyMask(UP));
    }
}
