/*
 * Shows the user's notifications in a paged list, watches connectivity, and opens a teacher
 * evaluation when a call is waiting for review. BaseMVVMActivity supplies viewModel, a
 * StudentViewModel, and the hooks overridden here. initViews requests page 0, and the endless
 * scroll listener requests later pages. Each successful page is appended by addNewData, which also
 * updates the empty view. On resume, and on each connectivity change, the socket client is
 * reconnected if it is down; each resume also asks for a pending call review.
 */
package com.fenravo.fenravo.view.teachers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.EndlessRecyclerViewScrollListener;
import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.networking.CommonStatus;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.Adapters.NotificationsAdapter;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.viewModel.StudentViewModel;

import java.util.HashMap;

public class NotificationListActivity extends BaseMVVMActivity<StudentViewModel> {
    /**
     * Kept in a field so a later connectivity change can dismiss the dialog shown on loss.
     */
    private SweetAlertDialog internetDialog;
    private NotificationsAdapter notificationsAdapter;
    private View tvEmpty;

    /**
     * Starts this screen with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Class<StudentViewModel> getViewModelClass() {
        return StudentViewModel.class;
    }

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.backAction));
        RecyclerView rvNotifications = findViewById(R.id.rv_notifications);
        tvEmpty = findViewById(R.id.tv_empty);
        notificationsAdapter = new NotificationsAdapter();
        rvNotifications.setAdapter(notificationsAdapter);
        // The listener's page number goes straight into loadNotifications as pageIndex.
        rvNotifications.addOnScrollListener(new EndlessRecyclerViewScrollListener(rvNotifications.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNotifications(page);
            }
        });
        loadNotifications(0);
    }

    /**
     * Sends pageIndex and a fixed pageSize of 20; the result is not returned but arrives through
     * getNotificationsObserver.
     */
    private void loadNotifications(int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", page);
        params.put("pageSize", 20);
        viewModel.getNotifications(params);
    }

    @Override
    protected void setViewsData() {
        // On every state change the socket is checked first, regardless of whether the change is a
        // loss or a recovery.
        new ConnectionStateMonitor(this).observe(this, state -> {
            if (!SocketClientListener.InitInstance().isConnected){
                // reconnect
                SocketClientListener.socketClient.Reconnect();
            }
            // 0 means the internet connection was lost
            if (state == 0) {
                // A new dialog is created on each loss, and it is shown only if the screen is not
                // finishing.
                internetDialog = new SweetAlertDialog(NotificationListActivity.this, SweetAlertDialog.ERROR_TYPE);
                internetDialog.setTitleText(getResources().getString(R.string.internetConnectionError));
                internetDialog.setCancelable(true);
                if (!isFinishing()) {
                    internetDialog.show();
                    Utils.changeSweetAlertDialogStyle(internetDialog, this);
                }
            } else if (internetDialog != null && !isFinishing()) {
                internetDialog.dismiss();
            }
        });
    }

    @Override
    protected void initViewModelListeners() {
        // Code 200 appends the page, any other code toasts the server message, and states other
        // than SUCCESS and ERROR are ignored.
        viewModel.getNotificationsObserver().observe(this, state -> {
            switch (state.whichState()) {
                case SUCCESS:
                    if (state.fetchData().getStatusCode() == 200) {
                        notificationsAdapter.addNewData(state.fetchData().getItems());
                        // The check uses the total count after appending, so the empty view shows
                        // only while no page has returned items.
                        tvEmpty.setVisibility(notificationsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(this, state.fetchData().getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case ERROR:
                    Toast.makeText(this, getString(state.fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                    break;
            }
        });
        // Only a successful 200 response with a non-null call opens TeacherEvaluationActivity,
        // using the call's teacher id, name, call id and avatar.
        viewModel.getPendingCallsObserver().observe(this, state ->{
            if (state.whichState() == CommonStatus.SUCCESS && state.fetchData().getStatusCode() == 200) {
                if (state.fetchData().getCall() != null)
                    TeacherEvaluationActivity.start(this, state.fetchData().getCall().getTid(),
                            state.fetchData().getCall().getTname(), state.fetchData().getCall().getCid(),
                            state.fetchData().getCall().getTavatarurl());
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from grantResults.length > 0 makes an empty result (an interrupted request)
        // count as not permitted; otherwise every entry must be granted. Example: [GRANTED,
        // DENIED] gives false and shows the toast.
        boolean allPermitted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            allPermitted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }

        if (!allPermitted)
            Toast.makeText(this, getResources().getString(R.string.permission_request), Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SocketClientListener.InitInstance().isConnected){
            // reconnect
            SocketClientListener.socketClient.Reconnect();
        }
        // The reply arrives through getPendingCallsObserver, which opens the evaluation screen.
        viewModel.getPendingCallReview();
    }

    @Override
    protected int getContentResourceID() {
        // Layout that BaseMVVMActivity inflates for this screen.
        return R.layout.activity_notifications_list;
    }
}
