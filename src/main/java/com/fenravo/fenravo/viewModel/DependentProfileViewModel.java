/*
 * Adds create and update requests for a dependent on top of the inherited image-upload behaviour.
 * Both requests report to the same dependentObserver, so the caller must remember which call it
 * made, and the caller supplies the request body as is.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.DependentCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;

import java.util.HashMap;

public class DependentProfileViewModel extends UploadImageViewModel {
    private final SingleLiveEvent<IViewState<ResponseModel>> dependentObserver = new SingleLiveEvent<>();
    private final DependentCalls dependentCalls = new ApiManager().getDependentCalls(true);

    public SingleLiveEvent<IViewState<ResponseModel>> getDependentObserver() {
        return dependentObserver;
    }

    public void createDependent(HashMap<String, String> body) {
        executeCall(dependentCalls.createDependent(body), dependentObserver);
    }

    public void updateDependent(HashMap<String, String> body) {
        executeCall(dependentCalls.updateDependent(body), dependentObserver);
    }

}
