/*
 * Shows schedule time slots as chips, styled by who holds each slot: nobody, this student, or
 * another student. Tapping a free chip reports onReserveClicked, and tapping this student's chip
 * reports onCancelClicked. Tapping another student's chip reports nothing. swapData replaces the
 * slot list and the time zone and then redraws every row.
 */
package com.fenravo.fenravo.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.ReservedSlot;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.TimeZone;

import timber.log.Timber;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
  ArrayList<ReservedSlot> slots = new ArrayList<>();
  /**
   * Compared with each slot's student id to pick a chip's style and its click action. A null value
   * throws on any reserved slot.
   */
  String studentId;
  ScheduleClickListener scheduleClickListener;
  /**
   * The device zone until swapData sets one. It is passed to bind on each row.
   */
  TimeZone selectedTimeZone = TimeZone.getDefault();

  public ScheduleAdapter(String studentId, ScheduleClickListener scheduleClickListener) {
    this.studentId = studentId;
    this.scheduleClickListener = scheduleClickListener;
  }

  @NonNull
  @Override
  public ScheduleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new ScheduleViewHolder(inflater.inflate(R.layout.teacher_scheduleed_day, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ScheduleViewHolder holder, int position) {
    holder.bind(slots.get(position), studentId, selectedTimeZone);
    holder.fromTimeTextView.setOnClickListener(v -> {
      // A chip whose item is being removed or swapped has no position.
      if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
      ReservedSlot slot = slots.get(holder.getBindingAdapterPosition());
      Timber.v("slot " + slot.getId());
      // Follows the same rule as bind: a null or empty student id on the slot means it is free.
      if (slot.getStudentId() == null || slot.getStudentId().isEmpty()) {
        scheduleClickListener.onReserveClicked(slot, holder.getBindingAdapterPosition());

      } else {
        if (studentId.equals(slot.getStudentId())) {
          scheduleClickListener.onCancelClicked(slot, holder.getBindingAdapterPosition());
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return slots.size();
  }

  public ArrayList<ReservedSlot> getData() {
    return slots;
  }

  /**
   * clear() empties the old list object before the field takes the caller's list. A list obtained
   * earlier from getData ends up empty, and the adapter then holds the caller's list itself, not a
   * copy.
   */
  public void swapData(ArrayList<ReservedSlot> slots, TimeZone selectedTimeZone) {
    this.slots.clear();
    this.slots = slots;
    this.selectedTimeZone = selectedTimeZone;
    notifyDataSetChanged();
  }

  public interface ScheduleClickListener {
    void onReserveClicked(ReservedSlot slot, int position);

    void onCancelClicked(ReservedSlot slot, int position);
  }

  public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
    public TextViewCalibriBold fromTimeTextView;

    public ScheduleViewHolder(View itemView) {
      super(itemView);

      fromTimeTextView = itemView.findViewById(R.id.from_time_Tv);
    }

    public void bind(ReservedSlot slot, String studentId, TimeZone selectedTimeZone) {
      Timber.v("slot===>>> " + slot.getScheduleSlotFromDate());
      fromTimeTextView.setText(slot.getScheduleSlotFromDate());
      // A free slot gets primary-colour text on the plain chip. This student's slot gets white
      // text on the selected chip, and another student's slot gets red text on the disabled chip.
      // Each branch sets both colour and background, so no style carries over from a recycled row.
      if (slot.getStudentId() == null || slot.getStudentId().isEmpty()) {
        handleDefaultChip();
      } else {
        if (studentId.equals(slot.getStudentId())) {
          handleTheSameStudentSelectedChip();
        } else {
          handleOtherStudentSelectedChip();
        }
      }
    }

    private void handleTheSameStudentSelectedChip() {
      fromTimeTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
      fromTimeTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.selected_chip));
    }

    private void handleDefaultChip() {
      fromTimeTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
      fromTimeTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.chip_backgrount));
    }

    private void handleOtherStudentSelectedChip() {
      fromTimeTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.red_btn_bg_color));
      fromTimeTextView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.disable_chip_background));
    }
  }
}
