package com.fenravo.common.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages turn about their vertical centre line as they slide, up to 30 degrees one page away.
 */
public class TabletTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 30f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float rotation = (position < 0 ? MAX_ROTATION : -MAX_ROTATION) * Math.min(Math.abs(position), 1f);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
