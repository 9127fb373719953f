package com.fenravo.common.Adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.calender.CalenderModel;
import com.fenravo.common.R;

import java.util.List;

/**
 * The days of a month, each with its weekday name and number. The selected day is highlighted.
 * A day's counter shows when it is above zero, unless hideCounter is set. Without hideCounter a
 * day with no count keeps the counter's room, so the strip is tall enough when counts arrive. A
 * tap selects the day and reports its position.
 */
public class CalenderAdapter extends RecyclerView.Adapter<CalenderAdapter.CalenderViewHolder> {

    private List<? extends CalenderModel> calenderModels;
    private final boolean hideCounter;
    private final CalenderItemClicked calenderItemClicked;
    private int selectedPosition;

    /**
     * The list is kept by reference, so changes to it show after notifyDataSetChanged.
     */
    public CalenderAdapter(List<? extends CalenderModel> calenderModels, boolean hideCounter,
                           CalenderItemClicked calenderItemClicked, int selectedPosition) {
        this.calenderModels = calenderModels;
        this.hideCounter = hideCounter;
        this.calenderItemClicked = calenderItemClicked;
        this.selectedPosition = selectedPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<? extends CalenderModel> calenderModels, int selectedPosition) {
        this.calenderModels = calenderModels;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CalenderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calender_item, parent, false);
        return new CalenderViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull CalenderViewHolder holder, int position) {
        CalenderModel day = calenderModels.get(position);
        boolean selected = position == selectedPosition;
        holder.dayNameTv.setText(day.getDayName());
        holder.dayNumTv.setText(String.valueOf(day.getDayNum()));
        int textColor = ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.white : R.color.colorBlack);
        holder.dayNameTv.setTextColor(textColor);
        holder.dayNumTv.setTextColor(textColor);
        holder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary)
                : ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));
        if (!hideCounter && day.getCounter() > 0) {
            holder.counterTv.setText(String.valueOf(day.getCounter()));
            holder.counterTv.setVisibility(View.VISIBLE);
        } else {
            holder.counterTv.setVisibility(hideCounter ? View.GONE : View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = holder.getBindingAdapterPosition();
            notifyDataSetChanged();
            calenderItemClicked.OnCalenderItemClicked(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return calenderModels == null ? 0 : calenderModels.size();
    }

    static class CalenderViewHolder extends RecyclerView.ViewHolder {

        final TextView dayNameTv;
        final TextView dayNumTv;
        final TextView counterTv;

        CalenderViewHolder(@NonNull View itemView) {
            super(itemView);
            dayNameTv = itemView.findViewById(R.id.calender_day_name_tv);
            dayNumTv = itemView.findViewById(R.id.calender_day_num_tv);
            counterTv = itemView.findViewById(R.id.calender_counter_tv);
        }
    }

    public interface CalenderItemClicked {
        void OnCalenderItemClicked(int position);
    }
}
