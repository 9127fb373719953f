/*
 * Shows a list of schools, one row per SchoolModel with its name, and hands a tapped school back
 * to the hosting screen. The base adapter asks for the row layout and holder through getLayout and
 * getViewHolder, then calls bind for each row.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.SchoolModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.schools.SchoolsActivity;

public class SchoolsAdapter extends BaseRecyclerAdapter<SchoolsAdapter.SchoolsViewHolder, SchoolModel> {

    /**
     * Must be a SchoolsActivity, because the row click casts it; any other context throws a
     * ClassCastException at tap time, not at construction.
     */
    public Context context;

    public SchoolsAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected SchoolsViewHolder getViewHolder(View view, int viewType) {
        return new SchoolsViewHolder(view);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.school_item;
    }

    public class SchoolsViewHolder extends BaseViewHolder<SchoolModel> {

        private final TextViewUniqueLight tvTitle;
        private final LinearLayout lnItem;

        public SchoolsViewHolder(View itemView) {
            super(itemView);
            lnItem = itemView.findViewById(R.id.ln_item);
            tvTitle = itemView.findViewById(R.id.tv_title);

        }

        @Override
        public void bind(SchoolModel data) {
            tvTitle.setText(data.getName());
            // The listener captures this row's data, so a recycled holder gets a fresh listener on
            // every bind.
            lnItem.setOnClickListener(view -> {
                ((SchoolsActivity) context).onItemClicked(data);
            });
        }
    }

}
