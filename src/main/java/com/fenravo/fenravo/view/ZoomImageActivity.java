/*
 * Loads the image from the IMAGE_URL extra and passes every touch on it to a ScaleGestureDetector.
 * The detector's callback multiplies a running scale, clamps it and applies it to both axes. The
 * close view finishes the activity.
 */
package com.fenravo.fenravo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.R;

/**
 * Shows an image full screen; two fingers zoom it between its own size and four times that.
 */
public class ZoomImageActivity extends BaseActivity {

    private static final String IMAGE_URL = "IMAGE_URL";
    /**
     * Zoom factor carried across gestures; starting at 1 means the first pinch scales from normal
     * size.
     */
    private float scale = 1f;

    public static void start(Context context, String imageUrl) {
        Intent intent = new Intent(context, ZoomImageActivity.class);
        intent.putExtra(IMAGE_URL, imageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        ImageView imageView = findViewById(R.id.iv_image);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        Utils.loadAvatar(this, getIntent().getStringExtra(IMAGE_URL), imageView);

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by the per-event factor, then clamps. Example: 3.5 times 1.2 is 4.2,
                // which becomes 4; 1.1 times 0.8 is 0.88, which becomes 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }
        });
        // The detector's result is returned, which claims the gesture so its later pointer events
        // keep arriving.
        imageView.setOnTouchListener((v, event) -> scaleDetector.onTouchEvent(event));
    }
}
