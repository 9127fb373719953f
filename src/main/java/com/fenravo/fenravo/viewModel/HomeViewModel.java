/*
 * Drives the home screen. It requests current packages, a random teacher, pending call reviews,
 * ads, a can-make-call check and a student token, each passed to executeCall with its own event.
 * It also runs the ad slider: startAdCounter ticks every 5 seconds, reads the latest ads result,
 * advances sliderPosition and signals sliderObserver. canSlide lets the UI pause the slider. Ticks
 * do nothing until getAdsData has delivered a non-empty list, so the counter may be started before
 * the ads arrive.
 */
package com.fenravo.fenravo.viewModel;

import androidx.lifecycle.MutableLiveData;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.AdsResponseModel;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.PendingSessionsResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.StudentTokenResponse;
import com.fenravo.fenravo.Model.canMakeCallResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HomeViewModel extends BaseViewModel {

    private final SingleLiveEvent<IViewState<ResponseModel>> callRandomTeacherObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<CurrentPakageResponseModel>> currentPackagesObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<PendingSessionsResponse>> pendingSessionsObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<AdsResponseModel>> adsResponseModelObserver = new SingleLiveEvent<>();

    /**
     * Typed as MutableLiveData but backed by a SingleLiveEvent; the value is always true and only
     * signals that sliderPosition has moved.
     */
    private final MutableLiveData<Boolean> sliderObserver = new SingleLiveEvent<>();
    /**
     * Index into the ads list, kept in range by the modulo in startAdCounter.
     */
    public int sliderPosition = 0;
    /**
     * While false, timer ticks leave sliderPosition unchanged and emit nothing.
     */
    public boolean canSlide = true;

    public SingleLiveEvent<IViewState<AdsResponseModel>> getAdsResponseModelObserver() {
        return adsResponseModelObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getCallRandomTeacherObserver() {
        return callRandomTeacherObserver;
    }

    public SingleLiveEvent<IViewState<CurrentPakageResponseModel>> getCurrentPackagesObserver() {
        return currentPackagesObserver;
    }

    public SingleLiveEvent<IViewState<PendingSessionsResponse>> getPendingSessionsObserver() {
        return pendingSessionsObserver;
    }

    public MutableLiveData<Boolean> getSliderObserver() {
        return sliderObserver;
    }

    /**
     * Call request
     */
    public void getCurrentPackage() {
        executeCall(new ApiManager().getPackagesCalls(true).getCurrentPackages(), currentPackagesObserver);
    }

    public void getRandomTeacher(boolean unfreezeAccount) {
        HashMap<String, Object> map = new HashMap<>();
        // The flag is forwarded as-is in the request body.
        map.put("unfreezeAccount",unfreezeAccount);
        executeCall(new ApiManager().getUserCalls(true).GetTeacherCall(map), callRandomTeacherObserver);
    }

    public void getPendingCallReview() {
        executeCall(new ApiManager().getUserCalls(true).getPendingCallReview(), pendingSessionsObserver);
    }

    public void getAdsData() {
        executeCall(new ApiManager().getAddsCalls(true).getAds(), adsResponseModelObserver);
    }

    public void startAdCounter() {
        // Each call adds a new interval to the inherited compositeDisposable; calling it twice
        // runs two timers, moving the slider twice every 5 seconds.
        compositeDisposable.add(
                Observable.interval(5, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(
                                aLong -> {
                                    // The null and empty checks make sure the modulo below never
                                    // divides by zero.
                                    if (canSlide && getAdsResponseModelObserver().getValue() != null
                                            && getAdsResponseModelObserver().getValue().fetchData() != null
                                            && getAdsResponseModelObserver().getValue().fetchData().getAds() != null
                                            && !getAdsResponseModelObserver().getValue().fetchData().getAds().isEmpty()) {
                                        // Wraps around: with 3 ads, position 2 becomes (2+1)%3 =
                                        // 0.
                                        sliderPosition = (sliderPosition + 1) % getAdsResponseModelObserver().getValue().fetchData().getAds().size();
                                        // postValue is used because the tick runs on an io thread,
                                        // where setValue is not allowed.
                                        sliderObserver.postValue(true);
                                    }
                                }, throwable -> {
                                    // The error is only logged; under RxJava rules the interval
                                    // terminates after an error, so the slider stops.
                                    Timber.v("slider error " + throwable.getMessage());
                                }));
    }


    private final SingleLiveEvent<IViewState<canMakeCallResponse>> canMakeCallObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<canMakeCallResponse>> getCanMakeCallObserver() {
        return canMakeCallObserver;
    }

    public void canMakeCall(String teacherId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("teacherId", teacherId);
        executeCall(new ApiManager().getUserCalls(true).canMakeCall(map), canMakeCallObserver);
    }

    private final SingleLiveEvent<IViewState<StudentTokenResponse>> studentTokenObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<StudentTokenResponse>> getStudentTokenObserver() {
        return studentTokenObserver;
    }


    /**
     * Call request
     */
    public void studentToken() {
        executeCall(new ApiManager().getUserCalls(true).getStudentToken(), studentTokenObserver);
    }
}
