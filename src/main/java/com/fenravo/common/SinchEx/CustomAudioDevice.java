package com.fenravo.common.SinchEx;

import android.content.Context;
import android.media.AudioManager;

import com.opentok.android.BaseAudioDevice;

/**
 * The call's audio driver. It can move the call's audio to a Bluetooth headset.
 */
public class CustomAudioDevice extends BaseAudioDevice {

    private final AudioManager audioManager;

    public CustomAudioDevice(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Routes the call's audio to a Bluetooth headset over SCO when the device supports it. Used
     * when the speaker is turned off; without a connected headset the earpiece stays in use.
     */
    public void SetBlutoothOn() {
        if (audioManager.isBluetoothScoAvailableOffCall()) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }
}
