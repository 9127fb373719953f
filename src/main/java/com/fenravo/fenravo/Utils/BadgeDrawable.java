/*
 * Builds both paints once and keeps the text and a draw flag as state. setCount stores the text,
 * decides whether anything is drawn and requests a redraw. draw then reads the current bounds to
 * place the circle and centre the text in it. Alpha and colour filters are ignored.
 */
package com.fenravo.fenravo.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The unread count drawn as a red circle in the top right corner of the notifications icon.
 * Nothing is drawn for an empty count or "0".
 */
public class BadgeDrawable extends android.graphics.drawable.Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw = false;

    public BadgeDrawable(Context context) {
        // Converts 10sp to pixels with the display metrics, so the digits follow the screen
        // density and the user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        badgePaint = new Paint();
        badgePaint.setColor(Color.RED);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!willDraw)
            return;
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle sits in the top right quarter of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // Example: 48 by 48 bounds give radius 12 and centre (35, 11), so the circle spans x 23 to
        // 47 and y -1 to 23.
        float centerX = width - radius - 1;
        float centerY = radius - 1;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);

        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        // drawText takes y as the baseline, so moving it down by half the measured text height
        // centres the glyphs on centerY; for example, height 10 and centerY 11 give baseline 16.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(count, centerX, textY, textPaint);
    }

    public void setCount(String count) {
        this.count = count;
        // count must not be null; "" and "0" hide the badge, while "00" or "5" show it.
        willDraw = !count.isEmpty() && !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
