/*
 * Buys a full picture so the game holds level 2 and 10 credits, then exits. It reads the level,
 * credits and total from Cfg after the seven leading bytes and the name. After a restart, New Game
 * asks about the saved game: yes restores 10 credits and no starts at 100.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit Game saves credits, total and level; after a restart New Game offers the saved game. */
public class SavedGameTest extends Phone {

    @Test
    public void exitSavesTheGameAndRestartOffersIt() throws Exception {
        start();
        newGame();
        openPictureBoard();
        buyAllPieces();
        press(STAR);
        waitFor("the slot machine", () -> game() == 0 && num("SlotGame", "spinPhase") == 1, 5000);
        press(SOFT_RIGHT);
        choose("Exit Game");
        // The MIDlet counts as ended once the bridge's current MIDlet is no longer the one that
        // was started.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        DataInputStream settings = record("Cfg");
        settings.skipBytes(7);
        settings.readUTF();
        assertEquals("level", 2, settings.readInt());
        assertEquals("credits", 10, settings.readInt());
        assertEquals("total", 0, settings.readInt());

        restart();
        assertEquals(2, num("SlotGame", "level"));
        choose("New Game");
        waitFor("the question", () -> game() == 6, 5000);
        assertEquals("<  yes  >", get("SlotGame", "dialogText"));
        press(FIRE);
        assertEquals(0, game());
        assertEquals(10, money());

        press(SOFT_RIGHT);
        choose("New Game");
        waitFor("the question", () -> game() == 6, 5000);
        press(RIGHT);
        assertEquals("<  no  >", get("SlotGame", "dialogText"));
        press(FIRE);
        assertEquals(100, money());
    }
}
