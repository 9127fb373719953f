/*
 * ArrayAdapter over plan models that replaces the default toString text with each plan's title. It
 * does this for both the closed spinner and its drop-down. The super calls create or reuse the row
 * from the given layout, and the text is then replaced.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenravo.common.Model.plan.PlanModel;

import java.util.ArrayList;

/**
 * Spinner of the student's plans, each shown by its title. The layout must be a TextView.
 */
public class MySpinnerPlanAdapter extends ArrayAdapter<PlanModel> {

    public MySpinnerPlanAdapter(Context context, int layoutRes, ArrayList<PlanModel> plans) {
        super(context, layoutRes, plans);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter has already filled the view with the item's toString, so the title set next
        // replaces it.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // getItem is not null-checked, so every plan in the list must be non-null.
        textView.setText(getItem(position).getPlanTitle());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows are built separately from the closed spinner, so the title is set here
        // too.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getItem(position).getPlanTitle());
        return textView;
    }
}
