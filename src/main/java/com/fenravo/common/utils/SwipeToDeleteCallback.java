package com.fenravo.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe a row to delete it: a red background with a delete icon shows behind the row while it is
 * swiped. Rows cannot be moved. The subclass handles the swipe in onSwiped.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final ColorDrawable background = new ColorDrawable(Color.RED);
    private final Drawable deleteIcon;

    public SwipeToDeleteCallback(Context context, int swipeDirs, int dragDirs) {
        super(dragDirs, swipeDirs);
        deleteIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_delete);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int iconSize = deleteIcon.getIntrinsicHeight();
        int iconTop = itemView.getTop() + (itemView.getHeight() - iconSize) / 2;
        int iconMargin = (itemView.getHeight() - iconSize) / 2;
        if (dX > 0) {
            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
            deleteIcon.setBounds(itemView.getLeft() + iconMargin, iconTop, itemView.getLeft() + iconMargin + iconSize, iconTop + iconSize);
        } else if (dX < 0) {
            background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            deleteIcon.setBounds(itemView.getRight() - iconMargin - iconSize, iconTop, itemView.getRight() - iconMargin, iconTop + iconSize);
        } else {
            background.setBounds(0, 0, 0, 0);
            deleteIcon.setBounds(0, 0, 0, 0);
        }
        background.draw(c);
        deleteIcon.draw(c);
    }
}
