/*
 * Stand-in for the Nokia UI API's Sound, the phone's sound device, which no
 * registry serves: it takes the sound data and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    public Sound(byte[] data, int type) {
    }

    /**
     * Ignores loops and plays nothing; the Nokia class plays the given data.
     */
    public void play(int loops) {
    }

    public void stop() {
    }
}
