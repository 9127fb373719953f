// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public enum CameraCaptureResolution {
        HIGH
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            return this;
        }

        public Builder resolution(CameraCaptureResolution resolution) {
            return this;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }

    private Publisher(Context context) {
        super(context);
    }
}
