// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public static class Builder {

        private final Context context;

        public Builder(Context context, Stream stream) {
            this.context = context;
        }

        public Subscriber build() {
            return new Subscriber(context);
        }
    }

    private Subscriber(Context context) {
        super(context);
    }
}
