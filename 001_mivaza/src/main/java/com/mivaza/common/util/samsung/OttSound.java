/*
 * Loads one AudioClip from a path and passes play, stop, pause and resume on to it.
 */
package com.mivaza.common.util.samsung;

import com.samsung.util.AudioClip;

import java.io.IOException;

public class OttSound {
    private AudioClip clip;

    public OttSound(int type, String pathSounds) {
        try {
            clip = new AudioClip(type, pathSounds);
        } catch (IOException e) {
            System.out.println("Can't load " + pathSounds);
        }
    }

    public void play(int timeSound, int stop) {
        // Both arguments go unchanged to AudioClip.play.
        clip.play(timeSound, stop);
    }

    public void stop() {
        clip.stop();
    }

    public void pause() {
        clip.pause();
    }

    public void resume() {
        clip.resume();
    }
}
