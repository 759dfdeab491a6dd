/*
 * Writes a one-entry HiS record and restarts so the game loads it. It then plays to game over and
 * expects the name entry. The arrow keys there must produce TJOTS, which must be stored after ANNA
 * in HiS and also in Cfg.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The name entry: letters and cursor, then the name and score saved to "HiS" and the name to "Cfg". */
public class NameEntryTest extends Phone {

    @Test
    public void nameAndScoreAreSaved() throws Exception {
        start();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        // The layout the game reads: a count byte, then an int score and a UTF name for each
        // entry.
        out.writeByte(1);
        out.writeInt(5000);
        out.writeUTF("ANNA");
        GraphicsUtil.saveRecord("HiS", table.toByteArray());
        restart();

        newGame();
        playToGameOver();
        int total = num("SlotGame", "totalWinnings");
        press(FIRE);
        waitFor("the name entry", () -> screen() == 7, 5000);
        press(UP, RIGHT, DOWN, DOWN, RIGHT, LEFT, FIRE);
        waitFor("the high scores", () -> screen() == 8, 5000);

        DataInputStream scores = record("HiS");
        assertEquals(2, scores.readByte());
        assertEquals(5000, scores.readInt());
        assertEquals("ANNA", scores.readUTF());
        assertEquals(total, scores.readInt());
        assertEquals("TJOTS", scores.readUTF());
        DataInputStream settings = record("Cfg");
        // Seven bytes come before the stored name in Cfg; the test skips them without reading
        // them.
        settings.skipBytes(7);
        assertEquals("TJOTS", settings.readUTF());
    }
}
