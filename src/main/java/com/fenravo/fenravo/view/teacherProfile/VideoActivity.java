/*
 * Plays the video whose address and title arrive as intent extras set by start. onCreate titles
 * the toolbar, makes the player show a toast on error, and then gives it the address. The player
 * is paused whenever the activity pauses and stopped before the activity is destroyed.
 */
package com.fenravo.fenravo.view.teacherProfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

/**
 * Plays one remote video (a teacher's intro, a video ad or the "get to know" video) under a
 * toolbar with its title.
 */
public class VideoActivity extends BaseActivity {

    private AndExoPlayerView andExoPlayerView;

    /**
     * The two extra keys must match the ones onCreate reads. A null url or title is passed on
     * unchanged.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("VIDEO_URL", url);
        intent.putExtra("VIDEO_TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("VIDEO_TITLE"));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        andExoPlayerView = findViewById(R.id.and_exo_player_view);
        // Only onError acts. Both onPlay callbacks are left empty.
        andExoPlayerView.setExoPlayerCallBack(new ExoPlayerCallBack() {
            @Override
            public void onPlay(AndExoPlayerView andExoPlayerView, int position) {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onError() {
                Toast.makeText(VideoActivity.this, getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
            }
        });
        andExoPlayerView.setSource(getIntent().getStringExtra("VIDEO_URL"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id belongs to the up arrow enabled above, so tapping it acts like the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        andExoPlayerView.pausePlayer();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before super.onDestroy runs.
        andExoPlayerView.stopPlayer();
        super.onDestroy();
    }
}
