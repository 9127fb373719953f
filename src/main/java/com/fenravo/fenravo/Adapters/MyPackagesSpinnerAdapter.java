/*
 * Styles the TextView that ArrayAdapter builds, for both the closed spinner and its drop-down
 * rows: 14sp Calibri in the primary colour on a transparent background. Item 0 shows its package
 * name, while every later item shows its minutes and months instead.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.R;

import java.util.ArrayList;

public class MyPackagesSpinnerAdapter extends ArrayAdapter<CurrentPackages> {

    Context context;
    ArrayList<CurrentPackages> items;
    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context passed in when the font asset is loaded.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/Calibri_Regular.ttf");

    public MyPackagesSpinnerAdapter(Context context, int textResourceId,
                                    ArrayList<CurrentPackages> values) {
        super(context, textResourceId, values);
        items = values;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base view is cast to TextView, which holds only when textResourceId is a layout
        // whose root is a TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTypeface(font);
        label.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        // Position 0 gets the package name; later positions read, for example, 300 minutes over 3
        // months as "300 <minutes>\3 <month>".
        if (position == 0){
            label.setText(items.get(position).getPackageName());
        }else {
            label.setText(items.get(position).getBalanceMinutes() + " " + context.getResources().getString(R.string.minutes)+ "\\" + items.get(position).getDurationMonths() + " " + context.getResources().getString(R.string.month));
        }
        label.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        return label;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built from getView's base view with the same styling, so they match
        // the closed spinner.
        TextView label= (TextView) super.getView(position, convertView, parent);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTypeface(font);
        label.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        if (position == 0){
            label.setText(items.get(position).getPackageName());
        }else {
            label.setText(items.get(position).getBalanceMinutes() + " " + context.getResources().getString(R.string.minutes)+ "\\" + items.get(position).getDurationMonths() + " " + context.getResources().getString(R.string.month));
        }
        label.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        return label;
    }
}
