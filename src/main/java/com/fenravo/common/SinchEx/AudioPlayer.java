package com.fenravo.common.SinchEx;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Call sounds made with the system tone generator on the voice call stream: the ringing tone
 * while the teacher is being called, an error tone and a tone when the call ends.
 */
public class AudioPlayer {

    private static final int VOLUME = 80;
    private static final int SHORT_TONE_MS = 1000;

    private ToneGenerator progressTone;

    public AudioPlayer(Context context) {
    }

    /**
     * Starts the ringing tone, which repeats until stopProgressTone.
     */
    public void playProgressTone() {
        stopProgressTone();
        progressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, VOLUME);
        progressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    /**
     * Stops the ringing tone. Does nothing when it is not playing.
     */
    public void stopProgressTone() {
        if (progressTone != null) {
            progressTone.stopTone();
            progressTone.release();
            progressTone = null;
        }
    }

    public void playError() {
        playShortTone(ToneGenerator.TONE_SUP_ERROR);
    }

    public void playEndCallSound() {
        playShortTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE);
    }

    private void playShortTone(int tone) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, VOLUME);
        toneGenerator.startTone(tone, SHORT_TONE_MS);
        new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, SHORT_TONE_MS);
    }
}
