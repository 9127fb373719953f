// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

/** Base of a custom audio driver; nothing drives it here. */
public abstract class BaseAudioDevice {
}
