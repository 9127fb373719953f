package com.fenravo.common.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the Lateef regular font. The font is loaded from the assets once and shared by all
 * instances.
 */
public class TextViewLateefRegOT extends AppCompatTextView {

    private static Typeface typeface;

    public TextViewLateefRegOT(Context context) {
        super(context);
        init();
    }

    public TextViewLateefRegOT(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewLateefRegOT(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "font/LateefRegOT.ttf");
        }
        setTypeface(typeface);
    }
}
