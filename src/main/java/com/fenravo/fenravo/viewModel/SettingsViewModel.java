/*
 * Sends a settings map to the server and reports the loading state, result or error through
 * changeSettingsObserver.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;

import java.util.Map;

/**
 * Saves the student's call settings (voice and video recording).
 */
public class SettingsViewModel extends BaseViewModel {
    private final SingleLiveEvent<IViewState<ResponseModel>> changeSettingsObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ResponseModel>> getChangeSettingsObserver() {
        return changeSettingsObserver;
    }

    /**
     * The body is forwarded unchanged, so the calling screen chooses its keys and values. The
     * single-use event hands each result to an observer once.
     */
    public void changeSettings(Map<String, Object> body) {
        executeCall(new ApiManager().getUserCalls(true).changeSetting(body), changeSettingsObserver);
    }
}
