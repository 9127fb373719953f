package com.fenravo.fenravo.view.teachers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseMVVMActivity;
import com.fenravo.common.networking.CommonStatus;
import com.fenravo.common.utils.Utils;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.viewModel.StudentViewModel;

/**
 * Notification list screen. On every resume it reconnects the socket if needed and asks for a
 * pending call review. A pending call opens the teacher evaluation screen.
 */
public class NotificationListActivity extends BaseMVVMActivity<StudentViewModel> {
    private SweetAlertDialog internetDialog;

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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.backAction));
    }

    @Override
    protected void setViewsData() {
        new ConnectionStateMonitor(this).observe(this, integer -> {
            // Any connectivity change, including a loss, triggers a reconnect while the socket
            // reports it is disconnected.
            if (!SocketClientListener.InitInstance().isConnected){
                // reconnect
                SocketClientListener.socketClient.Reconnect();
            }
            // 0 means the internet connection was lost
            if (integer == 0) {
                // Each loss report creates a new dialog. The dismiss below reaches only the most
                // recent one.
                internetDialog = new SweetAlertDialog(NotificationListActivity.this, SweetAlertDialog.ERROR_TYPE);
                internetDialog.setTitleText(getResources().getString(R.string.internetConnectionError));
                internetDialog.setCancelable(true);
                // Showing a window for an activity that is finishing can fail, so the dialog is
                // skipped in that case.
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
        viewModel.getPendingCallsObserver().observe(this, state ->{
            // The evaluation screen opens only on SUCCESS with status 200 and a non-null call.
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
        // Empty results, as from an interrupted request, count as not permitted.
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
        // Asked on every resume, so coming back to this screen can open the evaluation again.
        viewModel.getPendingCallReview();
    }

    @Override
    protected int getContentResourceID() {
        return R.layout.activity_notifications_list;
    }
}
