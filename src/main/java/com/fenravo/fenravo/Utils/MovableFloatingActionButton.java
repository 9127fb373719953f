/*
 * Each gesture runs through onTouch. The down event stores the finger position and its offset from
 * the button. Each move places the button at the finger plus that offset, clamped to the parent.
 * The up event compares the finger with where it went down, and performs a click or ends a drag.
 */
package com.fenravo.fenravo.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button the user can drag inside its parent. A touch that barely moves counts as a
 * click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    // Moves shorter than this (in pixels) are taken as a click.
    private static final float CLICK_DRAG_TOLERANCE = 10;

    /**
     * Screen coordinates of the finger at ACTION_DOWN; ACTION_UP measures the total travel from
     * here, not the travel since the last move.
     */
    private float downRawX, downRawY;
    /**
     * Offset from the finger to the button's edges at ACTION_DOWN, which keeps the grab point
     * under the finger. Example: button x 100 and finger raw x 130 give dX -30, so a finger at 180
     * puts the button at 150.
     */
    private float dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every constructor calls this, so buttons built in code and buttons inflated from layout
        // both drag.
        setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The parent's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            dX = view.getX() - downRawX;
            dY = view.getY() - downRawY;
            // Returning true claims the gesture, so the move and up events that follow reach this
            // listener.
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            View viewParent = (View) view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            // Kept inside the parent, margins included.
            float newX = motionEvent.getRawX() + dX;
            newX = Math.max(layoutParams.leftMargin, newX);
            // Example: parent width 1080, button 168 and right margin 16 give a largest x of 896;
            // because min runs last, the right bound wins when the parent is too narrow.
            newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, newX);

            float newY = motionEvent.getRawY() + dY;
            newY = Math.max(layoutParams.topMargin, newY);
            newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, newY);

            // A zero-duration animation moves the view at once without changing its layout params.
            view.animate().x(newX).y(newY).setDuration(0).start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upDX = motionEvent.getRawX() - downRawX;
            float upDY = motionEvent.getRawY() - downRawY;

            // Both axes must stay under the tolerance; a 12 px sideways drift already counts as a
            // drag, and no click fires.
            if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                return performClick();
            }
            return true;
        }
        // Other actions, such as cancel, fall back to the button's own touch handling.
        return super.onTouchEvent(motionEvent);
    }
}
