// Stand-in for the AndExoPlayer video view library: plays through android.media.MediaPlayer, only the calls this app makes.
package com.potyvideo.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

/**
 * A play/pause button over the source set with setSource. Tapping it starts or pauses playback;
 * the callback hears when playback starts and when the source fails.
 */
public class AndExoPlayerView extends FrameLayout {

    private final ImageButton playButton;
    private ExoPlayerCallBack callBack;
    private String source;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;

    public AndExoPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Only a centred play/pause button is built here, in place of the real library's
     * ExoPlayer-based view with its own playback controls.
     */
    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(v -> {
            if (playing) {
                pausePlayer();
            } else {
                startPlayer();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setExoPlayerCallBack(ExoPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSource(String source) {
        stopPlayer();
        this.source = source;
    }

    public void pausePlayer() {
        if (playing) {
            player.pause();
            setPlaying(false);
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        setPlaying(false);
    }

    private void startPlayer() {
        if (player != null) {
            if (prepared) {
                player.start();
                setPlaying(true);
            }
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            setPlaying(true);
        });
        player.setOnCompletionListener(mp -> setPlaying(false));
        player.setOnErrorListener((mp, what, extra) -> {
            failed();
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            failed();
        }
    }

    private void failed() {
        stopPlayer();
        if (callBack != null) {
            callBack.onError();
        }
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (playing && callBack != null) {
            callBack.onPlay();
        }
    }
}
