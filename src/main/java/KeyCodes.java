/*
 * Maps raw key codes to game directions and soft keys, and keeps a bit mask of the keys currently
 * held. init fills in the navigation and soft-key codes. Until init runs, the direction and fire
 * codes are 0, so only the keypad digits 2, 4, 5, 6 and 8 match those tests. addKeyMask and
 * removeKeyMask set and clear bits in the shared static keyMask on press and release.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Распознаёт нажатия клавиш.
 */
public final class KeyCodes {

        /**
         * These codes stay 0 until init, and every test rejects input 0, so an unset code never
         * matches; the soft-key defaults 1000 and 2000 are replaced by init.
         */
        private static int upCode = 0;
	private static int downCode = 0;
	private static int leftCode = 0;
	private static int rightCode = 0;
	private static int fireCode = 0;
	private static int softLeftCode = 1000;
	private static int softRightCode = 2000;
        /**
         * Bits 0-4 are up, down, left, right and fire, bits 5-14 the digits 0-9, bit 15 star, bit
         * 16 pound, and bits 17 and 18 the left and right soft keys.
         */
        public static int keyMask = 0;

	
	
	/**
	 * Initialize control key information based on the given canvas.
	 * @exception IllegalArgumentException if the canvas is null.
	 */
	public static void init(Canvas canvas) {
		// The canvas is only checked for null; the codes below are fixed negative values, not
		// queried from it.
		if (canvas == null) {
                    throw new IllegalArgumentException("n");
		}
		softLeftCode    = -6;
		softRightCode    = -7;
		upCode        = -1;
		downCode    = -2;
		leftCode     = -3;
		rightCode = -4;
		fireCode  = -5;
	}

	public static final boolean isUp(int input) {
                return (input == 0) ? false : (input == upCode || input == Canvas.KEY_NUM2);
	}
	
	public static final boolean isDown(int input) {
                return (input == 0) ? false : (input == downCode || input == Canvas.KEY_NUM8);
	}
	
	public static final boolean isLeft(int input) {
                return (input == 0) ? false : (input == leftCode || input == Canvas.KEY_NUM4);
	}
	
	public static final boolean isRight(int input) {
                return (input == 0) ? false : (input == rightCode || input == Canvas.KEY_NUM6);
	}
	
	public static final boolean isFire(int input) {
                return (input == 0) ? false : (input == fireCode || input == Canvas.KEY_NUM5);
	}
	
	public static final boolean isSoftLeft(int input) {
                return (input == 0) ? false : (input == softLeftCode);
	}
	
	public static final boolean isSoftRight(int input) {
                return (input == 0) ? false : (input == softRightCode);
	}

	
	public static final boolean hasFireKey() {
                return (fireCode != 0);
	}
	
	public static final int getFireKey() {
                return fireCode;
	}

        public static int addKeyMask(int key) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                    // Digit bits start at 5: KEY_NUM0 is 48, so key 5 (code 53) sets bit 53 - 48 +
                    // 5 = 10.
                    keyMask |= (1 << (key - Canvas.KEY_NUM0 + 5));
            } else if (key == Canvas.KEY_STAR) {
                    keyMask |= (1 << 15);
            } else if (key == Canvas.KEY_POUND) {
                    keyMask |= (1 << 16);
            } else if (key == softLeftCode) {
                     keyMask |= (1 << 17);
            } else if (key == softRightCode) {
                     keyMask |= (1 << 18);
            }
            // This chain runs apart from the one above, so one key can set two bits: pressing 5
            // sets bit 10 and the fire bit 4, giving 0x410 from an empty mask.
            if (isFire(key)) {
                    keyMask |= (1 << 4);
            } else if (isLeft(key)) {
                    keyMask |= (1 << 2);
            } else if (isRight(key)) {
                    keyMask |= (1 << 3);
            } else if (isUp(key)) {
                    keyMask |= (1 << 0);
            } else if (isDown(key)) {
                    keyMask |= (1 << 1);
            }
            return keyMask;
        }


        /**
         * Clears the same bits addKeyMask sets for this code, so press and release must pass the
         * same key for the mask to return to its earlier value.
         */
        public static int removeKeyMask(int key) {
            if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                    keyMask &= ~(1 << (key - Canvas.KEY_NUM0 + 5));
            } else if (key == Canvas.KEY_STAR) {
                    keyMask &= ~(1 << 15);
            } else if (key == Canvas.KEY_POUND) {
                    keyMask &= ~(1 << 16);
            } else if (key == softLeftCode) {
                     keyMask &= ~(1 << 17);
            } else if (key == softRightCode) {
                     keyMask &= ~(1 << 18);
            }
            if (isFire(key)) {
                    keyMask &= ~(1 << 4);
            } else if (isLeft(key)) {
                    keyMask &= ~(1 << 2);
            } else if (isRight(key)) {
                    keyMask &= ~(1 << 3);
            } else if (isUp(key)) {
                    keyMask &= ~(1 << 0);
            } else if (isDown(key)) {
                    keyMask &= ~(1 << 1);
            }
            return keyMask;
        }
}
