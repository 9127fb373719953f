// Stand-in for the AndExoPlayer video view library: plays through android.media.MediaPlayer, only the calls this app makes.
package com.potyvideo.library.globalInterfaces;

import com.potyvideo.library.AndExoPlayerView;

public interface ExoPlayerCallBack {

    void onPlay(AndExoPlayerView andExoPlayerView, int position);

    /** Called by the player when playback starts. */
    void onPlay();

    /** Called by the player when the source cannot be played. */
    void onError();
}
