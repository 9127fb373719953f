/*
 * Styles the rows of a string Spinner. Each row is rendered as 14sp Calibri text in black on a
 * transparent background. Both the closed view and the dropdown rows are built from super.getView
 * and then restyled the same way, so they look alike. The font is loaded from assets once per
 * adapter instance and shared by every row.
 */
package com.fenravo.common.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenravo.common.R;

import java.util.ArrayList;

public class TextSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after super(...) returns, so getContext() already holds the context
     * here; a missing asset file makes construction throw.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/Calibri_Regular.ttf");
    ArrayList<String> items;
    Context context;

    public TextSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast needs the textViewResourceId layout to have a TextView as its root.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(font);
        textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        textView.setText(items.get(position));
        textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // super.getView is used instead of super.getDropDownView, so dropdown rows inflate the
        // same layout as the closed view.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(font);
        textView.setTextColor(context.getResources().getColor(R.color.colorBlack));
        textView.setText(items.get(position));
        textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        return textView;
    }
}
