/*
 * Shows a student's reserved sessions as a month of calendar days above the list of slots booked
 * on the selected day, and lets the student cancel one slot or all of them, or join a session.
 * Changing month or pulling to refresh asks the view model for the month's reserved days. That
 * response selects a day, which asks for the day's slots, which then fill the list. Joining runs
 * from a permission check to a call type choice, a join request, and then a can-make-call check
 * that opens AgoraActivity or TokBoxCallScreenActvity. A two-second timer marks slots whose time
 * has begun or ended, and the refreshSlots flag pauses it while a request or dialog may replace
 * the list.
 */
package com.fenravo.fenravo.view.teachers;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.Adapters.CalenderAdapter;
import com.fenravo.common.Constants;
import com.fenravo.common.FragmentLifecycle;
import com.fenravo.common.Model.ReservedSlot;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.base.BaseMVVMFragment;
import com.fenravo.common.callBacks.CallTypeListeners;
import com.fenravo.common.utils.DialogUtils;
import com.fenravo.common.utils.Utils;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.ReservationsAdapter;
import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.view.agora.AgoraActivity;
import com.fenravo.fenravo.view.tokbox.TokBoxCallScreenActvity;
import com.fenravo.fenravo.viewModel.ReservationViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * The fragment is itself the listener for both adapters, the clicks, the permission results and
 * swipe refresh, so every callback below works on the same view model and the same refreshSlots
 * flag.
 */
public class ReservationFragment extends BaseMVVMFragment<ReservationViewModel> implements CalenderAdapter.CalenderItemClicked, View.OnClickListener, ReservationsAdapter.ReservationClicksListeners, EasyPermissions.PermissionCallbacks, FragmentLifecycle, SwipeRefreshLayout.OnRefreshListener {
    private ImageView ivBack;

    CalenderAdapter calenderAdapter;

    RecyclerView reservedSlotsRec;
    private TextViewCalibriBold cancelAllTV;

    private ReservationsAdapter reservationsAdapter;
    private RecyclerView calenderRec;
    private TextViewUniqueLight currentMonthTV;

    /**
     * Holds the join response from a 200 join until the can-make-call check succeeds. Its teacher
     * and the model itself are then handed to the call screen.
     */
    CreateCallResponseModel callResponseModel;
    TextViewCalibriBold EmptyStatus;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One progress dialog, shown and hidden by the LOADING states of the calendar, day, cancel and
     * join responses.
     */
    private AlertDialog alertDialog;

    @Override
    public int getFragmentResourceID() {
        return R.layout.activity_reservation;
    }

    @Override
    public void initViews() {
        Logger.logEvent(requireActivity(), "studentReservations");
        alertDialog = Perference.ShowProgress(requireActivity());

        EmptyStatus = fragmentView.findViewById(R.id.EmptyStatus);
        fragmentView.findViewById(R.id.mToolbar).setVisibility(View.GONE);
        calenderRec = fragmentView.findViewById(R.id.calender_rec);
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        reservedSlotsRec = fragmentView.findViewById(R.id.reserved_slots_rec);
        ivBack = fragmentView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        currentMonthTV = fragmentView.findViewById(R.id.month_title_tv);
        cancelAllTV = fragmentView.findViewById(R.id.cancel_allTV);
        cancelAllTV.setOnClickListener(this);
        // Without an item animator, the poll's notifyItemChanged calls redraw rows in place
        // instead of running the default change animation each time a slot's state flips.
        reservedSlotsRec.setItemAnimator(null);
        reservedSlotsRec.setAnimation(null);

        reservationsAdapter = new ReservationsAdapter(this);
        reservedSlotsRec.setAdapter(reservationsAdapter);

        // The timer starts before any slots are loaded. It returns no indexes while the adapter's
        // list is null or empty.
        startRefreshTimer();

        // Builds the calendar and starts the first load chain: reserved days, then the selected
        // day's slots.
        setupCalender();

    }

    /**
     * Builds the title from the month name and the year, joined by " - ". The Arabic name list is
     * used only when the saved language is exactly "ar"; any other value uses the English list.
     * Both lists are indexed by the selected month.
     */
    private void setMontText() {
        currentMonthTV.setText(new StringBuilder().append(((Perference.getLang(requireContext()).equals("ar") ? Constants.ARABIC_MONTH : Constants.ENGLISH_MONTH).get(viewModel.getSelectedMonth()))).append(" - ").append(viewModel.getSelectedYear()));
    }

    private void setupCalender() {
        // The default calendar data must exist before the adapter is built, because the adapter
        // takes calenderModels and the selected position in its constructor.
        viewModel.initDefaultCalenderData();
        calenderAdapter = new CalenderAdapter(viewModel.calenderModels, false, this, viewModel.getSelectedCalenderPosition());
        calenderRec.setAdapter(calenderAdapter);
        setUpCalenderData();
        fragmentView.findViewById(R.id.previous_iv).setOnClickListener(view -> {

            // Do not go back before the current month
            if (viewModel.getSelectedYear() > viewModel.getCurrentYear() || (viewModel.getSelectedMonth() > viewModel.getCurrentMonth() && (viewModel.getSelectedYear() >= viewModel.getCurrentYear()))) {
                // Example: with the current month m of year y, a selection of m+1 in y steps back,
                // m in y does not, and any month of y+1 passes through the first test.
                viewModel.decreaseMonth();
                setUpCalenderData();
            }
        });
        fragmentView.findViewById(R.id.next_iv).setOnClickListener(view -> {
            // Moving forward has no upper limit.
            viewModel.incrementMonth();
            setUpCalenderData();
        });

    }

    private void setUpCalenderData() {
        // Each new month starts at position 0. The days observer later reselects whatever position
        // is stored here, so the first day's slots are the ones loaded.
        viewModel.setSelectedCalenderPosition(0);
        viewModel.initCalenderDays(Perference.getLang(requireContext()));
        calenderAdapter.setData(viewModel.calenderModels, viewModel.getSelectedCalenderPosition());
        calenderRec.scrollToPosition(viewModel.getSelectedCalenderPosition());
        setMontText();
        // The calendar days observer below continues the chain once this request answers.
        viewModel.getStudentReservedDays();

        // Clears the previous selection's slots while the new ones load. An empty list also makes
        // the poll skip its pass.
        reservationsAdapter.swapData(new ArrayList<>());

    }


    /**
     * Handle of the polling subscription, disposed and set to null in onDestroy.
     */
    Disposable refreshSlotsDisposable;
    /**
     * While false, the poll returns no indexes. It is set false before any request or dialog that
     * may swap the list, and set true again by the day-slot, cancel and join responses, or when
     * the cancel dialog closes without confirming.
     */
    boolean refreshSlots = true;

    /**
     * Polls every 2 seconds, starting at once, on the main thread, where the adapter's list is
     * swapped. It marks slots whose join window has opened or whose end has passed, so their rows
     * can be redrawn without a new fetch. Each transition is reported once per slot, because the
     * joinUpdate and cancelUpdate flags are set as soon as a slot is picked up.
     */
    private void startRefreshTimer() {
        // The English locale keeps the format-then-parse round trip the same in any device
        // language. That round trip trims the current time to whole seconds.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        refreshSlotsDisposable = Observable.interval(0, 2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map(tick -> {
            ArrayList<Integer> items = new ArrayList<>();

            if (refreshSlots && reservationsAdapter.getData() != null && !reservationsAdapter.getData().isEmpty()) {
                Date currentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));

                for (int i = 0; i < reservationsAdapter.getData().size(); i++) {
                    ReservedSlot reservedSlot = reservationsAdapter.getData().get(i);


                    // Slot bounds are converted from UTC to device time. The null checks below
                    // cover a null result.
                    Date fromTime = Utils.convertFromUTCtoCurrent(reservedSlot.getFrom());
                    Date toTime = Utils.convertFromUTCtoCurrent(reservedSlot.getTo());

                    // Example: a slot running from 10:00 to 10:30 local time is picked at the
                    // first tick after 10:00:00. Because joinUpdate is now true, this test never
                    // picks it again.
                    if (toTime != null && fromTime != null && currentDate != null && currentDate.after(fromTime) && currentDate.before(toTime) && !reservedSlot.isJoinUpdate()) {
                        items.add(i);
                        reservationsAdapter.getData().get(i).setJoinUpdate(true);
                    }

                    // The same slot is picked a second time at the first tick after 10:30:00. Both
                    // tests cannot pass in one tick, because the first needs the time before the
                    // end and this one needs it after, so an index appears at most once per pass.
                    if (currentDate != null && toTime != null && currentDate.after(toTime) && !reservedSlot.isCancelUpdate()) {
                        items.add(i);
                        reservationsAdapter.getData().get(i).setCancelUpdate(true);
                    }

                }
            }
            return items;

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(items -> {
            // Notifications are sent only while the list is idle. Indexes found during a scroll
            // are dropped, and because their flags are already set, those rows show the new state
            // only when they are next bound.
            if (items != null && !items.isEmpty() && reservedSlotsRec.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                for (int i = 0; i < items.size(); i++) {
                    // The list can be replaced between the pass and this later delivery. Indexes
                    // beyond the current size are skipped.
                    if (reservationsAdapter.getData() != null && reservationsAdapter.getData().size() > items.get(i)) {
                        reservationsAdapter.notifyItemChanged(items.get(i));
                    }
                }
            }
        });

    }

    @Override
    public void initViewModelListeners() {

        observeCanMakeCall();
        // A 200 response fills the day counters, redraws the calendar and reselects the stored
        // day, which requests that day's slots. Other status codes go no further.
        viewModel.getCalenderDaysResponse().observe(getViewLifecycleOwner(), calenderDaysUIState -> {
            switch (calenderDaysUIState.whichState()) {
                case LOADING:
                    if (calenderDaysUIState.isLoading()) {
                        alertDialog.show();
                    } else {
                        alertDialog.dismiss();
                    }
                    swipeRefreshLayout.setRefreshing(false);

                    break;
                case SUCCESS:
                    if (calenderDaysUIState.fetchData().getStatusCode() == 200) {
                        viewModel.initCalenderDayCounter();

                        calenderAdapter.notifyDataSetChanged();
                        OnCalenderItemClicked(viewModel.getSelectedCalenderPosition());
                        swipeRefreshLayout.setRefreshing(false);

                    }
                    break;
                case ERROR:

                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(requireContext(), getString(calenderDaysUIState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        });


        // Day-slot results replace the whole list and show the empty notice when no slots come
        // back. Both success and error resume the timer that OnCalenderItemClicked paused.
        viewModel.getDayReservationsObservers().observe(getViewLifecycleOwner(), dayReservationsResponseUIState -> {
            switch (dayReservationsResponseUIState.whichState()) {
                case LOADING:
                    swipeRefreshLayout.setRefreshing(false);

                    if (dayReservationsResponseUIState.isLoading()) {
                        alertDialog.show();
                    } else {
                        alertDialog.dismiss();
                    }
                    break;
                case SUCCESS:
                    swipeRefreshLayout.setRefreshing(false);
                    if (dayReservationsResponseUIState.fetchData().getReservedSlots().size() == 0) {
                        EmptyStatus.setVisibility(View.VISIBLE);
                    } else {
                        EmptyStatus.setVisibility(View.GONE);
                    }

                    reservationsAdapter.swapData(dayReservationsResponseUIState.fetchData().getReservedSlots());

                    refreshSlots = true;

                    break;
                case ERROR:
                    swipeRefreshLayout.setRefreshing(false);

                    refreshSlots = true;
                    Toast.makeText(requireContext(), getString(dayReservationsResponseUIState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        });


        // On any success the server's message is shown. With status 200 and a cancelSlots list,
        // the view model merges the cancelled slots into the current list and the result replaces
        // it. Both outcomes resume the timer that was paused by cancel-all or the confirmation
        // dialog.
        viewModel.getCancelResponse().observe(getViewLifecycleOwner(), dayReservationsResponseUIState -> {
            switch (dayReservationsResponseUIState.whichState()) {
                case LOADING:
                    swipeRefreshLayout.setRefreshing(false);

                    if (dayReservationsResponseUIState.isLoading()) {
                        alertDialog.show();
                    } else {
                        alertDialog.dismiss();
                    }
                    break;
                case SUCCESS:
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(requireContext(), dayReservationsResponseUIState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    if (dayReservationsResponseUIState.fetchData().getStatusCode() == 200) {
                        if (dayReservationsResponseUIState.fetchData().getCancelSlots() != null) {
                            reservationsAdapter.swapData(viewModel.updateCalenderList(dayReservationsResponseUIState.fetchData().getCancelSlots(), reservationsAdapter.getData()));
                        }
                    }
                    refreshSlots = true;
                    break;
                case ERROR:
                    refreshSlots = true;

                    swipeRefreshLayout.setRefreshing(false);

                    Toast.makeText(requireContext(), getString(dayReservationsResponseUIState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        });

        // A 200 join goes on to the can-make-call check in CanMakeCall. Other codes show the
        // server message only when it is non-empty. Both resume the timer paused by the call type
        // choice.
        viewModel.getJoinCallResponseObserver().observe(getViewLifecycleOwner(), joinCallUIState -> {
            switch (joinCallUIState.whichState()) {
                case LOADING:
                    if (joinCallUIState.isLoading()) {
                        alertDialog.show();
                    } else {
                        alertDialog.dismiss();
                    }
                    break;

                case SUCCESS:
                    if (joinCallUIState.fetchData().getStatusCode() == 200) {
                        CanMakeCall(joinCallUIState.fetchData());
                    } else {
                        if (joinCallUIState.fetchData().getMessage() != null && !joinCallUIState.fetchData().getMessage().isEmpty())
                            Toast.makeText(requireContext(), joinCallUIState.fetchData().getMessage(), Toast.LENGTH_LONG).show();

                    }
                    refreshSlots = true;
                    break;
                case ERROR:
                    refreshSlots = true;

                    Toast.makeText(requireContext(), getString(joinCallUIState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();

                    break;
            }
        });

    }


    @Override
    public ReservationViewModel getViewModel() {
        // Scoped to the host activity, so the view model and its state, such as selectedSlotID,
        // outlive this fragment's view.
        return ((new ViewModelProvider(requireActivity())).get(ReservationViewModel.class));
    }

    @Override
    public void initViewsData() {
        checkIfFromNotification();
    }

    /**
     * Reads an "id" extra from the host activity's intent. A non-empty value becomes the slot to
     * join and starts the permission and call type flow at once, just as a join click would.
     * Missing extras or an empty id do nothing.
     */
    private void checkIfFromNotification() {
        Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            String slotId = extras.getString("id", "");
            Timber.v("Slot ID1 -->>" + slotId);

            if (!slotId.isEmpty()) {
                viewModel.selectedSlotID = slotId;
                requestPermission();
            }
        }
    }

    /**
     * Called by the calendar adapter on a tap and by the days observer after each load. The timer
     * is paused before the list is cleared and stays paused until the day-slot response arrives.
     */
    @Override
    public void OnCalenderItemClicked(int position) {
        viewModel.setSelectedCalenderPosition(position);
        calenderRec.smoothScrollToPosition(position);
        refreshSlots = false;
        reservationsAdapter.swapData(new ArrayList<>());

        refreshSlots = false;

        viewModel.getDaySlots();
    }

    @Override
    public void onClick(View view) {
        if (ivBack.getId() == view.getId()) {
            requireActivity().onBackPressed();

        } else if (cancelAllTV.getId() == view.getId()) {
            // Cancel-all acts only when the list has slots. It clears lastCancelledSlotId and
            // pauses the timer before sending every listed slot to cancelReservations.
            if (!reservationsAdapter.getData().isEmpty()) {
                viewModel.lastCancelledSlotId = "";
                refreshSlots = false;
                viewModel.cancelReservations(reservationsAdapter.getData());
            }

        }
    }

    @Override
    public void onSlotCancelledClicked(ReservedSlot slot) {
        // The timer stays paused while the confirmation dialog is open; closing it without
        // confirming starts it again.
        refreshSlots = false;

        final SweetAlertDialog confirmDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.NORMAL_TYPE);
        confirmDialog.setTitleText(getResources().getString(R.string.confirm_cancel_Reservation));
        confirmDialog.setCancelable(true);
        confirmDialog.setConfirmText(getResources().getString(R.string.ok));
        confirmDialog.setCancelText(getResources().getString(R.string.cancel));


        confirmDialog.setCancelClickListener(sweetAlertDialog -> {
            refreshSlots = true;
            confirmDialog.dismissWithAnimation();
        });
        // The dialog is cancelable, so closing it by back press or an outside touch comes through
        // here and also resumes the timer.
        confirmDialog.setOnCancelListener(dialog -> refreshSlots = true);
        confirmDialog.setConfirmClickListener(sweetAlertDialog -> {
            // Confirming leaves the timer paused; the cancel response resumes it.
            viewModel.setCancelledSlot(slot.getId());
            viewModel.cancelReservation();

            confirmDialog.dismissWithAnimation();


        });
        confirmDialog.show();
        Utils.changeSweetAlertDialogStyle(confirmDialog, requireActivity());

    }


    @Override
    public void onSlotJoinClicked(ReservedSlot slot) {
        // The stored id is the slot that joinSession will use once a call type is chosen.
        viewModel.selectedSlotID = slot.getId();
        requestPermission();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void showCallTypeDialog() {
        DialogUtils.showCallTypeAlertDialog(requireActivity(), Perference.getLang(requireActivity()), new CallTypeListeners() {
            @Override
            public void videoCallSelected() {
                // true asks for a video session; the audio choice below passes false. The timer
                // pauses while the join is pending.
                refreshSlots = false;
                viewModel.joinSession(true);
                Logger.logEvent(requireActivity(), "JoiningToTeacherByVideo");

            }

            @Override
            public void audioCallSelected() {
                refreshSlots = false;
                viewModel.joinSession(false);
                Logger.logEvent(requireActivity(), "JoiningToTeacherByAudio");

            }
        });
    }

    /**
     * If all three permissions are already held, the call type dialog opens directly. Otherwise
     * the request goes out, and onPermissionsGranted opens the dialog once all of them are held.
     */
    private void requestPermission() {
        if (EasyPermissions.hasPermissions(requireActivity(), permissions)) {

            showCallTypeDialog();

        } else {
            // Either Permission isn't given yet or request for permission again
            EasyPermissions.requestPermissions(this, getString(R.string.permission_request), PERMISSION_REQUEST_CODE, permissions);
        }
    }

    /**
     * Checked in onPermissionsGranted, so only this request code opens the dialog.
     */
    final int PERMISSION_REQUEST_CODE = 123;
    final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so EasyPermissions can sort the results into onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // EasyPermissions reports any granted subset, so all three permissions are checked
            // again. A partial grant only shows the toast.
            if (EasyPermissions.hasPermissions(requireActivity(), permissions)) {

                showCallTypeDialog();

            } else {
                Toast.makeText(requireActivity(), getString(R.string.permission_request), Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll is tied to the fragment, not its view, so it is stopped only here.
        if (refreshSlotsDisposable != null) {
            refreshSlotsDisposable.dispose();
            refreshSlotsDisposable = null;
        }
    }

    /**
     * Loads the month's days again, and with them the selected day's slots. Each response handler
     * turns the spinner off once a state arrives.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        viewModel.getStudentReservedDays();

    }

    /**
     * Keeps the join response for the call screen and asks the view model whether a call with this
     * teacher can start. The answer arrives in the observer set up by observeCanMakeCall.
     */
    public void CanMakeCall(CreateCallResponseModel callResponseModel) {
        this.callResponseModel = callResponseModel;
        viewModel.canMakeCall(this.callResponseModel.getTeacher().getId());
    }

    /**
     * LOADING uses the host activity's dialog, so the host must be a BaseActivity. A true
     * canJoinCall opens the call screen chosen by callProviderType: exactly "agora" opens
     * AgoraActivity, and any other value opens TokBoxCallScreenActvity. Both receive
     * viewModel.callType and the response kept by CanMakeCall. A false value does nothing, and a
     * null value shows the server message.
     */
    private void observeCanMakeCall() {
        viewModel.getCanMakeCallObserver().observe(getViewLifecycleOwner(), canCallUIState -> {
            switch (canCallUIState.whichState()) {
                case LOADING:
                    if (canCallUIState.isLoading()) {
                        ((BaseActivity) getActivity()).showAlertDialog();
                    } else {
                        ((BaseActivity) getActivity()).hideAlertDialog();
                    }
                    break;
                case SUCCESS:
                    if (canCallUIState.fetchData().getCanJoinCall() != null) {
                        if (canCallUIState.fetchData().getCanJoinCall()) {

                            if (canCallUIState.fetchData().getCallProviderType().equals("agora")) {
                                AgoraActivity.startFromReservation(getActivity(), viewModel.callType, callResponseModel.getTeacher(), callResponseModel);
                            } else {
                                TokBoxCallScreenActvity.startFromReservation(getActivity(), viewModel.callType, callResponseModel.getTeacher(), callResponseModel);
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), canCallUIState.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(getActivity(), getResources().getString(canCallUIState.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

}
