// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

public class OpentokError {

    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
