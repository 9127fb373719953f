/*
 * Lists help topics by title and reports taps to the HelpClicksListener given at construction.
 * getLayout and getViewHolder supply the row layout and holder, HelpViewHolder.bind fills the
 * title, and onBindViewHolder adds the click handling after the base binding.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.Model.HelpModel;
import com.fenravo.fenravo.R;

public class HelpAdapter extends BaseRecyclerAdapter<HelpAdapter.HelpViewHolder, HelpModel> {

    HelpClicksListener helpClicksListener;

    public HelpAdapter(HelpClicksListener helpClicksListener) {
        this.helpClicksListener = helpClicksListener;
    }

    @Override
    protected HelpViewHolder getViewHolder(View view, int viewType) {
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HelpModel> viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        ((HelpViewHolder) viewHolder).containerLayout.setOnClickListener(v -> {
            // The position is read when the tap happens, so a row that has moved since it was
            // bound still reports the item it now shows.
            helpClicksListener.onItemClicked(getData().get(viewHolder.getBindingAdapterPosition()));
        });
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.help_list_item;
    }

    public static class HelpViewHolder extends BaseViewHolder<HelpModel> {
        TextViewCalibriBold titleTv;
        ConstraintLayout containerLayout;

        public HelpViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.help_title_tv);
            containerLayout = itemView.findViewById(R.id.container_layout);
        }

        @Override
        public void bind(HelpModel item) {
            titleTv.setText(item.getTitle());
        }
    }

    public interface HelpClicksListener {
        void onItemClicked(HelpModel item);
    }

}
