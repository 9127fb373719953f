package com.fenravo.common.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The current page slides away as usual, while the next page grows out of the background in its
 * place, from half size and transparent to full size and opaque.
 */
public class BackgroundToForegroundTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= 0f || position >= 1f) {
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setAlpha(1f - position);
            page.setTranslationX(-page.getWidth() * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
