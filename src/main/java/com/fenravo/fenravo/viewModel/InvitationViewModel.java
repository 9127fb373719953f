package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.InvitationInfo;
import com.fenravo.fenravo.Model.InvitationResponse;

import java.util.HashMap;

/**
 * The student's invitation code and link with its counts, and the invitees page by page (20 a
 * page). The screen advances page and sets allDataLoaded.
 */
public class InvitationViewModel extends BaseViewModel {
    private final SingleLiveEvent<IViewState<InvitationResponse>> invitations = new SingleLiveEvent<>();
    /**
     * Keeps its last value: the share button reads it.
     */
    private final SingleLiveEvent<IViewState<InvitationInfo>> invitationsInfo = new SingleLiveEvent<>();

    public int page = 0;
    public boolean allDataLoaded = false;

    public SingleLiveEvent<IViewState<InvitationResponse>> getInvitations() {
        return invitations;
    }

    public SingleLiveEvent<IViewState<InvitationInfo>> getInvitationsInfo() {
        return invitationsInfo;
    }

    /**
     * Does nothing once the last page has arrived.
     */
    public void loadInvitations() {
        if (allDataLoaded) return;
        HashMap<String, Object> body = new HashMap<>();
        body.put("pageIndex", page);
        body.put("pageSize", 20);
        executeCall(new ApiManager().getUserCalls(true).getInvitations(body), invitations);
    }

    public void loadInvitationsInfo() {
        executeCall(new ApiManager().getUserCalls(true).getInvitationsInfo(), invitationsInfo);
    }
}
