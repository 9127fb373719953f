package com.fenravo.common.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button in the Unique light font. The font is loaded from the assets once and shared by all
 * instances.
 */
public class ButtonUniqueLight extends AppCompatButton {

    private static Typeface typeface;

    public ButtonUniqueLight(Context context) {
        super(context);
        init();
    }

    public ButtonUniqueLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonUniqueLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Unique_Light.ttf");
        }
        setTypeface(typeface);
    }
}
