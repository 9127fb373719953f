/*
 * Supports the join-us form. It reads the device's Firebase messaging token, submits the form and
 * loads the regions list. fetchFcmToken wraps the Firebase task in an RxJava Single and reports
 * either the token or the failure message on two separate events. The submission and regions calls
 * go through executeCall using authentication calls built with both flags false.
 */
package com.fenravo.fenravo.viewModel;

import android.annotation.SuppressLint;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenravo.common.Model.RegionResponseModel;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import timber.log.Timber;

public class JoinUsViewModel extends BaseViewModel {

    SingleLiveEvent<IViewState<ResponseModel>> joinUsObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ResponseModel>> getJoinUsObserver() {
        return joinUsObserver;
    }

    private final SingleLiveEvent<String> fcmTokenLiveData = new SingleLiveEvent<>();

    public SingleLiveEvent<String> getFcmTokenLiveData() {
        return fcmTokenLiveData;
    }

    private final SingleLiveEvent<String> errorLiveData = new SingleLiveEvent<>();

    public SingleLiveEvent<String> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * The subscription is neither stored nor added to compositeDisposable, which is why the
     * unused-result warning is suppressed.
     */
    @SuppressLint("CheckResult")
    public void fetchFcmToken() {
        // The completion listener runs once per token task, so the Single emits exactly one
        // success or one error.
        Single.create(emitter -> FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        emitter.onError(task.getException());
                    } else {
                        emitter.onSuccess(task.getResult());
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> fcmTokenLiveData.setValue(String.valueOf(o)), e -> errorLiveData.setValue(e.getMessage())
                );
    }


    public void submitJoinUs(HashMap<String, Object> inputs) {
        // Logs the whole input map at verbose level.
        Timber.v("inputs map "+inputs);
        executeCall(new ApiManager().getAuthenticationCalls(false,false).studentJoinUs(inputs), joinUsObserver);
    }

    SingleLiveEvent<IViewState<RegionResponseModel>> regionObserver = new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<RegionResponseModel>> getRegionObserver() {
        return regionObserver;
    }
    public void getRegions() {
        executeCall(new ApiManager().getAuthenticationCalls(false,false).getRegions(), regionObserver);
    }
}
