/*
 * Toggles the Sound menu item and checks that its label, SoundManager's muted value and the Cfg
 * flag agree, before and after restart(), then that a new game with sound on settles its music.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sound item mutes and unmutes, is saved in "Cfg" and survives a restart. */
public class SoundTest extends Phone {

    @Test
    public void soundSettingIsSavedAndRestored() throws Exception {
        start();
        choose("Sound");
        assertEquals("Sound: off", menuItem());
        assertEquals(1, num("SoundManager", "muted"));
        assertEquals(1, soundOffSaved());

        restart();
        assertEquals(1, num("SoundManager", "muted"));
        choose("Sound");
        assertEquals("Sound: on", menuItem());
        assertEquals(0, num("SoundManager", "muted"));
        assertEquals(0, soundOffSaved());

        newGame();
        waitFor("the music", () -> num("SlotGame", "musicPending") == 0, 5000);
        assertEquals(0, num("SlotGame", "musicId"));
    }

    private static int soundOffSaved() throws Exception {
        java.io.DataInputStream settings = record("Cfg");
        // The flag is read as the sixth byte of the Cfg record, after five skipped ones.
        settings.skipBytes(5);
        return settings.readByte();
    }
}
