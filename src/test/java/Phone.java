import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoaderConfig;

/**
 * The phone of the tests: MicroEmulator's Headless starts Init as the phone's application manager does,
 * on an empty record store in memory; keys go to the canvas on the display as the phone's keypad sends
 * them, and the game's own state is read from the classes of the running start.
 */
abstract class Phone {
    /**
     * Key codes as the canvas receives them: arrows, fire and soft keys are negative, while '*' is
     * its character code 42.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    /**
     * The running Init MIDlet; awaitMenu sets it again after every start.
     */
    static MIDlet midlet;

    static void start() throws Exception {
        // With the system class loader the game classes are the tests' own, so statics such as
        // SlotGameCanvas.textPanel can be read directly.
        Headless.main(new String[] {"--usesystemclassloader", "Init"});
        awaitMenu();
    }

    /** Switches the phone off and on: Init starts anew, its classes loaded again, on the same record store. */
    static void restart() throws Exception {
        // Relaxed delegation makes initMIDlet load the game classes again, so their statics start
        // over; after a restart read state through get().
        Common common = (Common) read(Common.class, "instance", null);
        ((MIDletClassLoaderConfig) read(Common.class, "mIDletClassLoaderConfig", common)).setDelegationType("relaxed");
        common.initMIDlet(true);
        awaitMenu();
    }

    static void awaitMenu() {
        // Ready once Init is current, screen 3 shows and a menu label is set; 20 seconds allow for
        // loading.
        waitFor("the menu", () -> (midlet = MIDletBridge.getCurrentMIDlet()).getClass().getName().equals("Init")
                && screen() == 3 && get("SlotGameCanvas", "currentMenuLabel") != null, 20000);
    }

    static MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    static void press(int... keys) {
        DisplayAccess display = access().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            // Waits until the canvas has taken the key and is not busy, then holds the key 150 ms
            // like a finger.
            waitFor("key " + key, () -> num("SlotGameCanvas", "pendingKey") == 0 && num("SlotGameCanvas", "busy") == 0, 10000);
            sleep(150);
            display.keyReleased(key);
            sleep(50);
        }
    }

    /** Moves down the menu to the item and chooses it. */
    static void choose(String item) {
        // At most seven DOWN presses pass every item, Continue included; the prefix match also
        // finds "Sound: on".
        for (int i = 0; i < 7 && !menuItem().startsWith(item); i++) {
            press(DOWN);
        }
        assertTrue(item, menuItem().startsWith(item));
        press(FIRE);
    }

    static void newGame() {
        choose("New Game");
        // Game state 0 with spinPhase 1 is the machine waiting for a spin.
        waitFor("the slot machine", () -> screen() == 6 && game() == 0 && num("SlotGame", "spinPhase") == 1, 5000);
    }

    /** '*' on the slot machine, then waits for the picture board to take keys. */
    static void openPictureBoard() {
        press(STAR);
        waitFor("the picture board", () -> game() == 4 && num("SlotGame", "shopPhase") == 1, 5000);
    }

    /** Buys the nine pieces from the first, the frame ending on the last. */
    static void buyAllPieces() {
        press(FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE);
    }

    /** Presses the keys of a code one by one, as typed on the keypad. */
    static void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    /** Spends every credit as a player would: pieces of the picture board, then spins, until GAME OVER. */
    static void playToGameOver() {
        // Eight UP presses raise the bet from 1 to 9 so that credits drain faster.
        press(UP, UP, UP, UP, UP, UP, UP, UP);
        long end = System.currentTimeMillis() + 240000;
        while (game() != 5) {
            assertTrue("GAME OVER in time", System.currentTimeMillis() < end);
            if (game() == 0 && num("SlotGame", "spinPhase") == 1) {
                // Opens the board only while credits exceed a piece's price; otherwise it spins.
                press(money() > price() ? STAR : FIRE);
            } else if (game() == 4 && num("SlotGame", "shopPhase") == 1) {
                // Walks all nine pieces, buying those not yet owned while credits exceed the
                // price, then closes the board with '*'.
                for (int i = 0; i < 9; i++) {
                    if (((byte[]) get("SlotGame", "purchased"))[i] == 0 && money() > price()) {
                        press(FIRE);
                    }
                    press(RIGHT);
                }
                press(STAR);
            } else if (game() == 1 && num("SlotGame", "bonusPhase") == 0) {
                // The bonus games are played through: card '1', then FIRE on the wheel.
                press('1');
            } else if (game() == 2 && num("SlotGame", "wheelPhase") < 2) {
                press(FIRE);
            } else {
                sleep(50);
            }
        }
    }

    /** The record that the game keeps in the record store of that name. */
    static DataInputStream record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    static int price() {
        return ((byte[]) get("SlotGame", "prices"))[0];
    }

    static int screen() {
        return num("SlotGameCanvas", "screenState");
    }

    static int game() {
        return num("SlotGame", "gameState");
    }

    static int money() {
        return num("SlotGame", "money");
    }

    static String menuItem() {
        return String.valueOf(get("SlotGameCanvas", "currentMenuLabel"));
    }

    static Object get(String type, String name) {
        try {
            // Goes through the running MIDlet's loader, so after a restart the new copy of the
            // class is read.
            return read(Class.forName(type, true, midlet.getClass().getClassLoader()), name, null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static int num(String type, String name) {
        Object value = get(type, name);
        // Booleans read as 1 or 0 so that flags compare like numbers.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    static Object read(Class<?> type, String name, Object target) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls every 20 ms and fails, naming what was awaited, once millis have passed.
     */
    static void waitFor(String what, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("waited too long for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void assertScreen(int expected) {
        assertEquals("screen", expected, screen());
    }
}
