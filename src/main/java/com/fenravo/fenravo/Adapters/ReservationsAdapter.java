/*
 * Shows reserved sessions with the teacher's avatar, name and start and end times, using
 * BaseRecyclerAdapter for the data list. Every view type inflates reservation_item. Each bind sets
 * the buttons from the current time: join shows only while now is strictly between start and end,
 * and cancel shows while now is before the end. Button clicks find the slot at click time and
 * forward it to ReservationClicksListeners.
 */
package com.fenravo.fenravo.Adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Model.ReservedSlot;
import com.fenravo.common.base.BaseRecyclerAdapter;
import com.fenravo.common.base.BaseViewHolder;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.fenravo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReservationsAdapter extends BaseRecyclerAdapter<ReservationsAdapter.ReservationViewHolder, ReservedSlot> {
  ReservationClicksListeners reservationClicksListeners;

  public ReservationsAdapter(ReservationClicksListeners reservationClicksListeners) {
    this.reservationClicksListeners = reservationClicksListeners;
  }

  @Override
  protected ReservationViewHolder getViewHolder(View view, int viewType) {
    return new ReservationViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder<ReservedSlot> holder, int position) {
    // The base binding runs first. The click listeners are then attached here because the holder
    // class is static and cannot reach the adapter's listener.
    super.onBindViewHolder(holder, position);
    if (holder instanceof ReservationViewHolder) {
      ReservationViewHolder reservationHolder = (ReservationViewHolder) holder;
      reservationHolder.getCancelSessionBut().setOnClickListener(v -> {
        // The item is looked up when the click happens, so the callback gets the slot now shown at
        // this row. A row being removed has no position and does nothing.
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
        reservationClicksListeners.onSlotCancelledClicked(getData().get(holder.getBindingAdapterPosition()));
      });
      reservationHolder.getJoinSessionBut().setOnClickListener(v -> {
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
        reservationClicksListeners.onSlotJoinClicked(getData().get(holder.getBindingAdapterPosition()));
      });
    }
  }

  @Override
  protected int getLayout(int viewType) {
    return R.layout.reservation_item;
  }

  /**
   * Static, so it carries no adapter reference. Its buttons are exposed through getters for the
   * adapter to wire.
   */
  static class ReservationViewHolder extends BaseViewHolder<ReservedSlot> {

    CircleImageView teacherAvatar;
    TextViewCalibriBold teacherName;
    TextViewCalibriBold reservationFromTime, reservationToTime;
    ButtonCalibriBold joinSessionBut;
    ButtonCalibriBold cancelSessionBut;

    /**
     * One formatter per holder. With no time zone set, it formats and parses in the device's
     * default zone.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    public ReservationViewHolder(View view) {
      super(view);
      teacherAvatar = view.findViewById(R.id.civ_avatar);
      teacherName = view.findViewById(R.id.teacher_name_tv);
      reservationToTime = view.findViewById(R.id.to_time_tv);
      reservationFromTime = view.findViewById(R.id.from_time_tv);
      joinSessionBut = view.findViewById(R.id.join_session_but);
      cancelSessionBut = view.findViewById(R.id.cancel_session_but);


    }

    @Override
    public void bind(ReservedSlot slot) {

      Utils.loadAvatar(itemView.getContext(), slot.getTeacherAvatar(), teacherAvatar);
      teacherName.setText(slot.getTeacherName());
      reservationFromTime.setText(Utils.getTimeFormat(slot.getFrom()));
      reservationToTime.setText(Utils.getTimeFormat(slot.getTo()));


      try {
        Date slotStartDateTime = Utils.convertFromUTCtoCurrent(slot.getFrom());
        Date slotEndDateTime = Utils.convertFromUTCtoCurrent(slot.getTo());

        // Formatting and then parsing the current time drops its milliseconds, so now is compared
        // with the slot times to the second.
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        Date currentDateTime = sdf.parse(currentTime);
        // For a slot from 10:00 to 10:30: at 10:15 both join and cancel show, at 09:50 only cancel
        // shows, and at 10:45 neither does. At exactly 10:00, after() is false, so join stays
        // hidden.
        if (slotEndDateTime != null
                && slotStartDateTime != null
                && currentDateTime != null && currentDateTime.after(slotStartDateTime) && currentDateTime.before(slotEndDateTime)) {
          joinSessionBut.setVisibility(View.VISIBLE);
        } else {
          joinSessionBut.setVisibility(View.GONE);
        }
        if (slotEndDateTime != null && currentDateTime != null && currentDateTime.before(slotEndDateTime)) {
          cancelSessionBut.setVisibility(View.VISIBLE);
        } else {
          cancelSessionBut.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        // Any failure in conversion or parsing hides join. Cancel keeps whatever visibility the
        // recycled holder had.
        e.printStackTrace();
        joinSessionBut.setVisibility(View.GONE);
      }
    }

    /**
     * Read by the adapter's onBindViewHolder to attach the click listeners.
     */
    public ButtonCalibriBold getJoinSessionBut() {
      return joinSessionBut;
    }

    public ButtonCalibriBold getCancelSessionBut() {
      return cancelSessionBut;
    }
  }


  /**
   * Receives the slot shown at the clicked row, for cancelling it or joining its session.
   */
  public interface ReservationClicksListeners {
    void onSlotCancelledClicked(ReservedSlot slot);

    void onSlotJoinClicked(ReservedSlot slot);
  }
}
