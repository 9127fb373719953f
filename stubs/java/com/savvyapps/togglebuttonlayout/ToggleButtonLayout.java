// Stand-in for the ToggleButtonLayout library: only the calls this app makes.
package com.savvyapps.togglebuttonlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * A row of single-choice toggles. Each child view declared inside it in the layout XML is one
 * toggle, with the child's id as the toggle id; the toggled child is selected. Tapping a child
 * toggles it and tells the listener.
 */
public class ToggleButtonLayout extends LinearLayout {

    private Function3<ToggleButtonLayout, Toggle, Boolean, Unit> onToggledListener;

    public ToggleButtonLayout(Context context) {
        super(context);
    }

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> setToggled(v.getId(), true));
    }

    public void setOnToggledListener(Function3<ToggleButtonLayout, Toggle, Boolean, Unit> listener) {
        onToggledListener = listener;
    }

    public void setToggled(int toggleId, boolean toggled) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == toggleId) {
                child.setSelected(toggled);
            } else if (toggled) {
                child.setSelected(false);
            }
        }
        if (onToggledListener != null) {
            onToggledListener.invoke(this, new Toggle(toggleId), toggled);
        }
    }
}
