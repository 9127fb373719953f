// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/** Shows an empty view; there is no media, so video events and stats are never reported. */
public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError exception);
    }

    public interface AudioStatsListener {
        void onAudioStats(SubscriberKit subscriber, SubscriberAudioStats stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    public static class SubscriberAudioStats {
        public long audioPacketsLost;
        public long audioPacketsReceived;
    }

    public static class SubscriberVideoStats {
        public long videoPacketsLost;
        public long videoPacketsReceived;
    }

    private final View view;

    SubscriberKit(Context context) {
        view = new View(context);
    }

    /**
     * Both subscribe flags are ignored here; in the real SDK they stop or resume receiving that
     * track of the stream.
     */
    public void setSubscribeToAudio(boolean subscribeToAudio) {
    }

    public void setSubscribeToVideo(boolean subscribeToVideo) {
    }

    public View getView() {
        return view;
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
    }
}
