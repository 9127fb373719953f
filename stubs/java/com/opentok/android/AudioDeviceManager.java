// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

public class AudioDeviceManager {

    /** No audio is captured or played, so the device is not used. */
    public static void setAudioDevice(BaseAudioDevice device) {
    }
}
