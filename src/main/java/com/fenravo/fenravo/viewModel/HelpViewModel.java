/*
 * Fetches the help topics and posts the loading state, then the result or an error, to
 * helpResponse.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.HelpResponse;

/**
 * The help topics, each a title and the address of its page.
 */
public class HelpViewModel extends BaseViewModel {
    private final SingleLiveEvent<IViewState<HelpResponse>> helpResponse = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<HelpResponse>> getHelpResponse() {
        return helpResponse;
    }

    /**
     * Each call starts a new request. Repeated taps are not merged, so each one produces its own
     * result.
     */
    public void loadHelps() {
        executeCall(new ApiManager().getCommonCalls(true).getHelps(), helpResponse);
    }
}
