package com.fenravo.common.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the Calibri bold font. The font is loaded from the assets once and shared by all
 * instances.
 */
public class ButtonCalibriBold extends AppCompatButton {

    private static Typeface typeface;

    public ButtonCalibriBold(Context context) {
        super(context);
        init();
    }

    public ButtonCalibriBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonCalibriBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Calibri_Bold.ttf");
        }
        setTypeface(typeface);
    }
}
