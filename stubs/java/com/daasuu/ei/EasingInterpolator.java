// Stand-in for the EasingInterpolator library (needed by ShineButton): only the curve ShineButton uses.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    /** Ease has only QUART_OUT, so the argument picks nothing. */
    public EasingInterpolator(Ease ease) {
    }

    /** QUART_OUT: 1 - (1 - t)^4. */
    @Override
    public float getInterpolation(float input) {
        float t = input - 1;
        return 1 - t * t * t * t;
    }
}
