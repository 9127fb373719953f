/*
 * Shows one dependent's remaining call minutes and a paged list of that dependent's call logs,
 * with playback, session deletion and profile editing. The dependent arrives as JSON in the
 * "DEPENDENT_MODEL" extra and is held by DependentsViewModel, which the other methods read it
 * from. setViewsData fills the minutes view, sets up the list and requests the first page. The
 * view-model observers then append results to CallLogAdapter or show errors as toasts. An accepted
 * edit replaces the view model's dependent and makes Back return RESULT_OK to the caller.
 */
package com.fenravo.fenravo.view.dependents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.callBacks.SessionListeners;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.common.view.widget.TextViewCalibriBold;
import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Adapters.CallLogAdapter;
import com.fenravo.fenravo.Model.Dependent;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.logger.Logger;
import com.fenravo.fenravo.viewModel.DependentsViewModel;
import com.potyvideo.library.AndExoPlayerView;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

import java.util.HashMap;

public class DependentProfileActivity extends BaseMVVMActivity<DependentsViewModel> implements SessionListeners {
    /**
     * Pairs with setViewsData, which parses the dependent back from the same "DEPENDENT_MODEL" key
     * using Gson.
     */
    public static void start(Context context, Dependent model) {
        Intent starter = new Intent(context, DependentProfileActivity.class);
        starter.putExtra("DEPENDENT_MODEL", new Gson().toJson(model));
        context.startActivity(starter);
    }

    ActivityResultLauncher<Intent> dependentsActivityResultLauncher;
    private RecyclerView rvCallLog;
    private TextViewCalibriBold tvMinutes, tvMinutesRemaining;
    private CircularProgressBar minutesProgressBar;
    ButtonCalibriBold btnEditProfile;
    private TextViewUniqueLight emptyView;
    private CallLogAdapter callLogAdapter;
    /**
     * Stays RESULT_CANCELED until an edit comes back with RESULT_OK. onBackPressed reads it to
     * choose the result it passes up.
     */
    int editProfileResult = Activity.RESULT_CANCELED;
    AndExoPlayerView currentAndExoPlayerView;
    /**
     * -1 means no player has started yet. Together with currentAndExoPlayerView, it records the
     * one playing row, so a newly started row can pause that player.
     */
    int currentAndExoPlayerViewPos = -1;

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_dependent_profile;
    }

    @Override
    protected Class<DependentsViewModel> getViewModelClass() {
        return DependentsViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Logger.logEvent(this, "dependentProfile");
        rvCallLog = findViewById(R.id.rv_call_log);
        tvMinutes = findViewById(R.id.tv_minutes);
        tvMinutesRemaining = findViewById(R.id.tv_minutes_remaining);
        minutesProgressBar = findViewById(R.id.minutesProgressBar);
        btnEditProfile = findViewById(R.id.btn_edit_profile);
        this.emptyView = findViewById(R.id.empty_view);

        // Sends the view model's current dependent rather than the intent's copy, so a second edit
        // starts from the result of the first.
        btnEditProfile.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditDependentProfileActivity.class);
            intent.putExtra("DEPENDENT_MODEL", new Gson().toJson(viewModel.getDependentModel()));
            dependentsActivityResultLauncher.launch(intent);
        });
    }

    @Override
    protected void setViewsData() {
        // Without the extra the screen closes at once. Otherwise the parsed dependent has to be
        // stored before setConsumed, which reads it from the view model.
        if (getIntent() != null && getIntent().getStringExtra("DEPENDENT_MODEL") != null) {
            viewModel.setDependentModel(new Gson().fromJson(getIntent().getStringExtra("DEPENDENT_MODEL"), Dependent.class));
            setConsumed();
            // The adapter has to exist before the first page is requested, because the SUCCESS
            // branch below appends to callLogAdapter.
            setupCallLogRV();
            viewModel.getDependentCallLogs();
        }
        else {
            finish();
        }
    }

    @Override
    protected void initViewModelListeners() {
        viewModel.getCallLogsObserver().observe(this, dependentCallLogRespinse -> {
            switch (dependentCallLogRespinse.whichState()) {
                case ERROR:
                    Toast.makeText(this, getString(dependentCallLogRespinse.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;

                case LOADING:
                    if (dependentCallLogRespinse.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();

                    }
                    break;

                case SUCCESS:

                    // Each page is appended to the earlier rows, never replacing them, and a null
                    // item list is ignored. The empty view is toggled only for page 0, so an empty
                    // later page (say page 3, past the end of the log) leaves the existing rows
                    // and the hidden empty view as they were.
                    if (dependentCallLogRespinse.fetchData().getItems() != null) {
                        callLogAdapter.addNewData(dependentCallLogRespinse.fetchData().getItems());
                        if (viewModel.pageNum == 0) {
                            if (dependentCallLogRespinse.fetchData().getItems().size() > 0)
                                emptyView.setVisibility(View.GONE);
                            else
                                emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

            }
        });


        viewModel.getDeleteSessionObserver().observe(this, response -> {

            switch (response.whichState()) {
                case ERROR:
                    Toast.makeText(this, getString(response.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
                case LOADING:
                    if (response.isLoading()) {
                        showAlertDialog();
                    } else {
                        hideAlertDialog();
                    }
                    break;

                case SUCCESS:

                    // Only a 200 status removes a row, at the position that onDeleteSessionClicked
                    // stored. Any other status leaves the list unchanged and shows no message.
                    if (response.fetchData().getStatusCode() == 200) {

                        callLogAdapter.removeItem(viewModel.getDeletedSessionPosition());
                    }
                    break;
            }
        });

    }

    @Override
    public void registerActivityResults() {
        // AndroidX requires registerForActivityResult to be called before the activity is started.
        // The edit button's click handler launches through the launcher assigned here.
        dependentsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A result with any other code, or with no data, leaves both the dependent and
                    // editProfileResult untouched.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        viewModel.setDependentModel(new Gson().fromJson(result.getData().getStringExtra("DEPENDENT_MODEL"), Dependent.class));
                        editProfileResult = Activity.RESULT_OK;
                    }
                });
    }

    public void setConsumed() {
        tvMinutes.setText(viewModel.getDependentModel().getAvailableDurationFormate());
        // The Arabic branch puts the word for remaining first ("remaining X minutes from Y") and
        // fills the ring in the other direction. Other languages read "X minutes remaining from
        // Y".
        if (Perference.getLang(this).equals("ar")) {
            tvMinutesRemaining.setText(getResources().getString(R.string.remaining) + " " + viewModel.getDependentModel().getAvailableDurationFormate() + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.from) + " " + viewModel.getDependentModel().getTotalDurationFormate());
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
        } else {
            tvMinutesRemaining.setText(viewModel.getDependentModel().getAvailableDurationFormate() + " " + getResources().getString(R.string.minutes) + " " + getResources().getString(R.string.remaining) + " " + getResources().getString(R.string.from) + " " + viewModel.getDependentModel().getTotalDurationFormate());
            minutesProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
        }
        // The ring shows the available share of the total, e.g. 30 available out of 120 total
        // fills a quarter of it.
        minutesProgressBar.setProgress((float) viewModel.getDependentModel().getAvailableDuration());
        minutesProgressBar.setProgressMax((float) viewModel.getDependentModel().getTotalDuration());
    }

    private void setupCallLogRV() {
        LinearLayoutManager layoutManage = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvCallLog.setLayoutManager(layoutManage);
        this.callLogAdapter = new CallLogAdapter(new ExoPlayerCallBack() {
            @Override
            public void onPlay(AndExoPlayerView currentPlayer, int pos) {
                if (currentAndExoPlayerView != null) {
                        // Starting the same row again keeps its player running. Starting a
                        // different row pauses the previous player before the new one becomes
                        // current.
                        if (pos != currentAndExoPlayerViewPos)
                            currentAndExoPlayerView.pausePlayer();
                }
                currentAndExoPlayerView = currentPlayer;
                currentAndExoPlayerViewPos = pos;
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPlay() {
            }

        }, this);
        rvCallLog.setAdapter(this.callLogAdapter);
        rvCallLog.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManage) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Each time the scroll listener calls onLoadMore, the view model's pageNum is
                // bumped before the next request. The SUCCESS branch relies on pageNum == 0 to
                // recognise the first page.
                viewModel.pageNum++;
                viewModel.getDependentCallLogs();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After an accepted edit the caller receives RESULT_OK. Otherwise the default back
        // handling runs.
        if (editProfileResult == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * callLog adapter callback
     */

    @Override
    public void onDeleteSessionClicked(int pos) {
        // Stored first because the delete observer removes the row at this saved position once the
        // server answers with status 200.
        viewModel.setDeletedSessionPosition(pos);
        HashMap<String, Object> requestHashMap = new HashMap<>();
        // The session's id is the only request field.
        requestHashMap.put("sessionId", callLogAdapter.getCallLogList().get(pos).getId());
        viewModel.deleteSession(requestHashMap);
    }
}
