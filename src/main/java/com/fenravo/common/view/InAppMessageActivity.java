/*
 * Shows one in-app message screen from the launching intent's extras and closes on the close
 * button. The layout is set first, then the three views are looked up and the extras read. Each
 * view then gets its value or is hidden. Nothing is kept beyond these views, and the close button
 * only finishes the activity.
 */
package com.fenravo.common.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenravo.common.R;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.utils.Utils;

/**
 * A message pushed by the server while the app runs. The optional String extras "title", "image"
 * (a URL) and "content" fill the screen; a missing one hides its view.
 */
public class InAppMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls, or they find nothing and
        // return null.
        setContentView(R.layout.common_activity_in_app_message);

        TextView titleTv = findViewById(R.id.in_app_title_tv);
        ImageView imageIv = findViewById(R.id.in_app_image_iv);
        TextView contentTv = findViewById(R.id.in_app_content_tv);

        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        String content = getIntent().getStringExtra("content");

        if (title != null) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // The image is checked for empty as well as null, so an empty URL hides the image. An
        // empty title or content is still shown as an empty text.
        if (image != null && !image.isEmpty()) {
            Utils.loadAvatar(this, image, imageIv);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        if (content != null) {
            contentTv.setText(content);
        } else {
            contentTv.setVisibility(View.GONE);
        }
        findViewById(R.id.in_app_close_btn).setOnClickListener(v -> finish());
    }
}
