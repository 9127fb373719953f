/*
 * Deletes a session and loads a student's paged call logs, each reporting on its own event. Every
 * request builds a new ApiManager, and getStudentSessionsLog goes through getLogs.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.ResponseSessionModel;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;

import java.util.HashMap;

public class SessionsViewModel extends BaseViewModel {

    User user;
    public int pageNum = 0;

    SingleLiveEvent<IViewState<BaseResponse>> deleteSessionObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<ResponseSessionModel>> callLogsObserver = new SingleLiveEvent<>();


    public SingleLiveEvent<IViewState<ResponseSessionModel>> getCallLogsObserver() {
        return callLogsObserver;
    }

    public SingleLiveEvent<IViewState<BaseResponse>> getDeleteSessionObserver() {
        return deleteSessionObserver;
    }

    /**
     * -1 means no deletion is pending; callers store the row position here so it is still at hand
     * when deleteSessionObserver fires.
     */
    private int deletedSessionPosition = -1;

    public int getDeletedSessionPosition() {
        return deletedSessionPosition;
    }

    public void setDeletedSessionPosition(int deletedSessionPosition) {
        this.deletedSessionPosition = deletedSessionPosition;
    }

    public void deleteSession(HashMap<String, Object> inputs) {
        executeCall(new ApiManager().getUserCalls(true).DeleteSession(inputs), deleteSessionObserver);
    }

    /**
     * Protected, so a subclass can send other inputs that are still delivered to callLogsObserver.
     */
    protected void getLogs(HashMap<String, Object> inputs) {
        executeCall(new ApiManager().getSessionCalls(true).getCallsLogs(inputs), callLogsObserver);
    }

    /**
     * The user is loaded from AccountPreference on the first call and then cached. Later calls
     * keep using that same user, and they page through pageNum.
     */
    public void getStudentSessionsLog() {
        if (user == null)
            user = AccountPreference.getUser();
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("studentId", user.getId());
        inputs.put("pageIndex", pageNum);
        getLogs(inputs);
    }

}
