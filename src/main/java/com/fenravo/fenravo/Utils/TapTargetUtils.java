package com.fenravo.fenravo.Utils;

import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;

public class TapTargetUtils {

    /**
     * A tour step around the view. radius is the target circle radius in dp; transparentTarget
     * shows the view itself through the circle.
     */
    public static TapTarget getTabTarget(View view, String title, String description, int radius, boolean transparentTarget) {
        return TapTarget.forView(view, title, description)
                .targetRadius(radius)
                .transparentTarget(transparentTarget);
    }
}
