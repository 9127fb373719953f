/*
 * Pairs a calendar strip of days, owned by the ReservationViewModel, with a three-column grid of
 * the teacher's slots for the chosen day. Month arrows and day taps first change the selection in
 * the view model and then reload the slots. The time-zone picker replaces selectedTimeZone, which
 * goes both to the schedule request and to the adapter. Reserve and cancel run through the same
 * view model, and a 200 answer reloads the day. The host activity must be a BaseActivity for the
 * loading dialogs.
 */
package com.fenravo.fenravo.view.teacherProfile;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.Adapters.CalenderAdapter;
import com.fenravo.common.Constants;
import com.fenravo.common.Model.ReservedSlot;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.ScheduleAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.viewModel.ReservationViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Schedule tab of the teacher profile: the teacher's slots of the chosen day, shown in the chosen
 * time zone. A free slot is reserved with a tap, and a slot of this student is cancelled after a
 * confirmation; slots of other students can't be taken.
 */
public class TeacherProfileScheduleFragment extends BaseMVVMFragment<ReservationViewModel> implements CalenderAdapter.CalenderItemClicked, ScheduleAdapter.ScheduleClickListener {

    /**
     * Sent with every schedule request and every reserve request.
     */
    private final String teacherId;

    private RecyclerView calenderRec;
    private RecyclerView scheduleRec;
    private TextViewUniqueLight currentMonthTV;
    private TextViewCalibriBold tvTimeZone;
    private TextViewCalibriBold tvEmpty;
    private CalenderAdapter calenderAdapter;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Kept in a field so the item callback, which is built before the dialog exists, can dismiss
     * it.
     */
    private AlertDialog timeZoneDialog;
    /**
     * The days and the slot times are taken in this zone; the device's zone at first.
     */
    private TimeZone selectedTimeZone = TimeZone.getDefault();

    public TeacherProfileScheduleFragment(String teacherId) {
        this.teacherId = teacherId;
    }

    @Override
    public int getFragmentResourceID() {
        return R.layout.fragment_teacher_profile_schedule;
    }

    @Override
    public ReservationViewModel getViewModel() {
        return new ViewModelProvider(this).get(ReservationViewModel.class);
    }

    @Override
    public void initViews() {
        calenderRec = fragmentView.findViewById(R.id.calender_rec);
        scheduleRec = fragmentView.findViewById(R.id.schedule_rec);
        currentMonthTV = fragmentView.findViewById(R.id.month_title_tv);
        tvTimeZone = fragmentView.findViewById(R.id.tv_time_zone);
        tvEmpty = fragmentView.findViewById(R.id.tv_empty);

        scheduleRec.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        // Needs a stored user: its id is read here without a null check.
        scheduleAdapter = new ScheduleAdapter(AccountPreference.getUser().getId(), this);
        scheduleRec.setAdapter(scheduleAdapter);

        tvTimeZone.setText(selectedTimeZone.getID());
        tvTimeZone.setOnClickListener(v -> showTimeZoneDialog());

        // The default calendar data has to exist before the adapter is built from
        // viewModel.calenderModels.
        viewModel.initDefaultCalenderData();
        // The schedule shows no per-day counters.
        calenderAdapter = new CalenderAdapter(viewModel.calenderModels, true, this, viewModel.getSelectedCalenderPosition());
        calenderRec.setAdapter(calenderAdapter);
        // As in the reservations calendar, months before the current one can't be chosen.
        fragmentView.findViewById(R.id.previous_iv).setOnClickListener(view -> {
            // Going back is allowed when the selected year is later than the current one, or when
            // the year is the same or later and the month is later. For example, in the current
            // year a selected month one past the current month can go back, but the current month
            // itself cannot.
            if (viewModel.getSelectedYear() > viewModel.getCurrentYear() || (viewModel.getSelectedMonth() > viewModel.getCurrentMonth() && (viewModel.getSelectedYear() >= viewModel.getCurrentYear()))) {
                viewModel.decreaseMonth();
                setUpCalenderData();
            }
        });
        fragmentView.findViewById(R.id.next_iv).setOnClickListener(view -> {
            // Going forward has no upper limit.
            viewModel.incrementMonth();
            setUpCalenderData();
        });
    }

    @Override
    public void initViewsData() {
        setUpCalenderData();
    }

    /**
     * Shows the days of the selected month with its first day selected, and that day's slots.
     */
    private void setUpCalenderData() {
        // Set before the adapter receives the data below, because setData reads the position back
        // through getSelectedCalenderPosition.
        viewModel.setSelectedCalenderPosition(0);
        viewModel.initCalenderDays(Perference.getLang(requireContext()));
        calenderAdapter.setData(viewModel.calenderModels, viewModel.getSelectedCalenderPosition());
        calenderRec.scrollToPosition(viewModel.getSelectedCalenderPosition());
        // Takes the month name from the Arabic list when the language is "ar" and from the English
        // list otherwise, indexed by the selected month, then appends " - " and the year.
        currentMonthTV.setText(new StringBuilder().append(((Perference.getLang(requireContext()).equals("ar") ? Constants.ARABIC_MONTH : Constants.ENGLISH_MONTH).get(viewModel.getSelectedMonth()))).append(" - ").append(viewModel.getSelectedYear()));
        getSchedule();
    }

    /**
     * Clears the shown slots and asks for those of the selected day.
     */
    private void getSchedule() {
        // Clearing first stops the previous day's slots from staying on screen while the new
        // request runs, or after it fails.
        scheduleAdapter.swapData(new ArrayList<>(), selectedTimeZone);
        // No day is passed here, so the selection must already be stored in the view model, as
        // OnCalenderItemClicked and setUpCalenderData do before calling this.
        viewModel.getTeacherSchedule(teacherId, selectedTimeZone);
    }

    @Override
    public void initViewModelListeners() {
        viewModel.getScheduleObserver().observe(getViewLifecycleOwner(), scheduleState -> {
            switch (scheduleState.whichState()) {
                case LOADING:
                    if (scheduleState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // Success needs a 2xx HTTP answer, a body, and a body status code of 200. A
                    // body with any other code shows its own message, and a missing body shows the
                    // generic server error.
                    if (scheduleState.fetchData().isSuccessful() && scheduleState.fetchData().body() != null
                            && scheduleState.fetchData().body().getStatusCode() == 200) {
                        ArrayList<ReservedSlot> slots = new ArrayList<>();
                        // A null slot list counts as a day with no slots.
                        if (scheduleState.fetchData().body().getReservedSlots() != null) {
                            slots.addAll(scheduleState.fetchData().body().getReservedSlots());
                        }
                        // A chip shows the slot's start in the chosen zone.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        timeFormat.setTimeZone(selectedTimeZone);
                        for (ReservedSlot slot : slots) {
                            // A slot whose start can't be converted gets an empty label instead of
                            // stopping the whole list. The formatter's zone, not the device's,
                            // decides the hour that is printed.
                            Date from = Utils.convertFromUTCtoCurrent(slot.getFrom());
                            slot.setScheduleSlotFromDate(from == null ? "" : timeFormat.format(from));
                        }
                        scheduleAdapter.swapData(slots, selectedTimeZone);
                        tvEmpty.setVisibility(slots.isEmpty() ? View.VISIBLE : View.GONE);
                    } else if (scheduleState.fetchData().body() != null) {
                        Toast.makeText(requireContext(), scheduleState.fetchData().body().getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(requireContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(scheduleState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        // A reserved or cancelled slot is shown by loading the day again.
        viewModel.getReserveResponse().observe(getViewLifecycleOwner(), reserveState -> {
            switch (reserveState.whichState()) {
                case LOADING:
                    if (reserveState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    // The server's message is shown for every answer, whatever its status code.
                    Toast.makeText(requireContext(), reserveState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (reserveState.fetchData().getStatusCode() == 200) {
                        getSchedule();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(reserveState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });

        viewModel.getCancelResponse().observe(getViewLifecycleOwner(), cancelState -> {
            switch (cancelState.whichState()) {
                case LOADING:
                    if (cancelState.isLoading()) {
                        ((BaseActivity) requireActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) requireActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    Toast.makeText(requireContext(), cancelState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (cancelState.fetchData().getStatusCode() == 200) {
                        getSchedule();
                    }
                    break;
                case ERROR:
                    Toast.makeText(requireContext(), getString(cancelState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    @Override
    public void OnCalenderItemClicked(int position) {
        // Stored first, because getSchedule takes the day from the view model.
        viewModel.setSelectedCalenderPosition(position);
        calenderRec.smoothScrollToPosition(position);
        getSchedule();
    }

    @Override
    public void onReserveClicked(ReservedSlot slot, int position) {
        // Reserving needs no confirmation, unlike cancelling; the outcome arrives through
        // getReserveResponse.
        viewModel.reserveSlot(teacherId, slot.getId());
    }

    @Override
    public void onCancelClicked(ReservedSlot slot, int position) {
        // Cancelling asks first; the cancel button, or dismissing the dialog, sends nothing.
        final SweetAlertDialog confirmDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.NORMAL_TYPE);
        confirmDialog.setTitleText(getResources().getString(R.string.confirm_cancel_Reservation));
        confirmDialog.setCancelable(true);
        confirmDialog.setConfirmText(getResources().getString(R.string.ok));
        confirmDialog.setCancelText(getResources().getString(R.string.cancel));
        confirmDialog.setCancelClickListener(sweetAlertDialog -> confirmDialog.dismissWithAnimation());
        confirmDialog.setConfirmClickListener(sweetAlertDialog -> {
            // Stored in the view model first because cancelReservation takes no argument.
            viewModel.setCancelledSlot(slot.getId());
            viewModel.cancelReservation();
            confirmDialog.dismissWithAnimation();
        });
        confirmDialog.show();
        Utils.changeSweetAlertDialogStyle(confirmDialog, requireActivity());
    }

    /**
     * Lists every time zone id; the picked one is used for the days and the slot times.
     */
    private void showTimeZoneDialog() {
        // The dialog lists the ids in the order TimeZone.getAvailableIDs returns them, and the
        // tapped position indexes this same list.
        final List<String> timeZoneIds = Arrays.asList(TimeZone.getAvailableIDs());
        timeZoneDialog = DialogUtils.getTextItemSelectionDialog(requireContext(), getString(R.string.choose_time_zone),
                new ArrayList<>(timeZoneIds), position -> {
                    // Picking a zone reloads the same calendar day in that zone; the selected day
                    // itself does not change.
                    selectedTimeZone = TimeZone.getTimeZone(timeZoneIds.get(position));
                    tvTimeZone.setText(selectedTimeZone.getID());
                    timeZoneDialog.dismiss();
                    getSchedule();
                });
        timeZoneDialog.show();
    }
}
