// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/** Publishes nothing; there is no media, so stats are never reported. */
public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError exception);
    }

    public interface AudioStatsListener {
        void onAudioStats(PublisherKit publisher, PublisherAudioStats[] stats);
    }

    public interface VideoStatsListener {
        void onVideoStats(PublisherKit publisher, PublisherVideoStats[] stats);
    }

    public static class PublisherAudioStats {
        public long audioPacketsLost;
        public long audioPacketsSent;
    }

    public static class PublisherVideoStats {
        public long videoPacketsLost;
        public long videoPacketsSent;
    }

    PublisherListener publisherListener;
    boolean publishVideo = true;
    private final View view;

    PublisherKit(Context context) {
        view = new View(context);
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    /**
     * Ignored here, whereas the real SDK starts or stops sending the microphone's audio.
     */
    public void setPublishAudio(boolean publishAudio) {
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void setStyle(String key, String value) {
    }

    /**
     * A blank View, where the real SDK gives one that renders the camera preview.
     */
    public View getView() {
        return view;
    }

    public void setAudioStatsListener(AudioStatsListener listener) {
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
    }
}
