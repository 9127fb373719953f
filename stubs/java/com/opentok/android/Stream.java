// Stand-in for the OpenTok (Vonage Video) SDK: no media, only the calls this app makes.
package com.opentok.android;

/** A published audio/video stream (no media here, only its description). */
public class Stream {

    public enum StreamVideoType {
        StreamVideoTypeCamera(1),
        StreamVideoTypeScreen(2);

        private final int videoType;

        StreamVideoType(int videoType) {
            this.videoType = videoType;
        }

        public int getVideoType() {
            return videoType;
        }
    }

    private final boolean hasVideo;
    private final StreamVideoType videoType;

    public Stream(boolean hasVideo, StreamVideoType videoType) {
        this.hasVideo = hasVideo;
        this.videoType = videoType;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public StreamVideoType getStreamVideoType() {
        return videoType;
    }
}
