/*
 * Keeps a fixed number of sound slots in static arrays that the whole program shares. The
 * constructor sizes the arrays. load fills the first free slot from a resource, play starts a slot
 * unless muted, and release frees slots for reuse. A slot is free while its soundData entry is
 * null. Until a constructor has run, soundCount is zero, so load returns -1 and the loops over
 * slots do nothing.
 */
import com.nokia.mid.sound.Sound;

public final class SoundManager {
    private static int soundCount;
    public static boolean muted;
    private static Sound[] sounds;
    private static byte[][] soundData;

    private static void allocate(int soundCount) {
        soundData = new byte[soundCount][];
        sounds = new Sound[soundCount];
    }

    /**
     * Returns the slot index, or -1 when every slot is taken or the resource yields no data. A
     * failed read leaves soundData null, so that slot stays free.
     */
    private static final int loadSound(String resource) {
        int i = 0;
        while (i < soundCount && soundData[i] != null) {
            ++i;
        }
        if (i == soundCount) {
            return -1;
        }
        // Names ending in .wav are played as WAV, and any other resource is handed to Sound as
        // tone data.
        int format = Sound.FORMAT_TONE;
        if (resource.endsWith(".wav")) {
            format = Sound.FORMAT_WAV;
        }
        if ((soundData[i] = GraphicsUtil.readResource(resource)) != null) {
            sounds[i] = new Sound(soundData[i], format);
        } else {
            i = -1;
        }
        return i;
    }

    private static final void releaseSound(int aIndex) {
        if (soundData[aIndex] == null) {
            return;
        }
        if (sounds[aIndex] != null) {
            sounds[aIndex].stop();
            sounds[aIndex] = null;
        }
        soundData[aIndex] = null;
    }

    /**
     * Negative loop counts are raised to zero. An empty slot, or any exception thrown by play, is
     * ignored.
     */
    private static final void playSound(int aIndex, int loopCount) {
        if (loopCount < 0) {
            loopCount = 0;
        }
        try {
            if (sounds[aIndex] == null) {
                return;
            }
            sounds[aIndex].play(loopCount);
        } catch (Exception e) {
        }
    }

    private static final void stopPlaying() {
        for (int i = 0; i < soundCount; ++i) {
            if (sounds[i] == null) {
                continue;
            }
            sounds[i].stop();
        }
    }

    public SoundManager(int soundCount) throws IllegalArgumentException {
        if (soundCount <= 0) {
            throw new IllegalArgumentException("0");
        }
        allocate(soundCount);
        SoundManager.soundCount = soundCount;
    }

    public static final int load(String resource) {
        return loadSound(resource);
    }

    public static final void play(int aIndex, int loopCount) {
        if (!muted) {
            playSound(aIndex, loopCount);
        }
    }

    public static final void stopAll() {
        stopPlaying();
    }

    // a negative index releases every slot
    public static final void release(int aIndex) {
        if (aIndex < 0) {
            for (int i = 0; i < soundCount; ++i) {
                releaseSound(i);
            }
        } else {
            releaseSound(aIndex);
        }
    }

    /**
     * Muting stops current sounds before it sets the flag. Unmuting only clears the flag, so
     * nothing resumes until play is called again.
     */
    public static final void setMuted(boolean muted) {
        if (muted) {
            stopPlaying();
        }
        SoundManager.muted = muted;
    }
}
