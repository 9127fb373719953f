/*
 * Handles app-wide requests from the main screen: video banners, push-token registration, the
 * student's rating, consumed minutes, upgrade-request status and logout, plus deep-link navigation
 * events. Most requests go through executeCall to their own event. getRateRequest subscribes
 * directly and writes the rating into the stored user instead of publishing it. updateFCM may also
 * save a default currency onto the stored user before sending the device details.
 */
package com.fenravo.fenravo.viewModel;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.RateResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.UpgradeRequestModel;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Model.VideoBannerResponse;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.Utils.Perference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class MainViewModel extends BaseViewModel {

    private final SingleLiveEvent<IViewState<ResponseModel>> updateFCMResponse = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ResponseModel>> getLogoutResponse() {
        return logoutResponse;
    }

    private final SingleLiveEvent<IViewState<ResponseModel>> logoutResponse = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> getConsumedMinutesResponse() {
        return consumedMinutesResponse;
    }

    private final SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> consumedMinutesResponse = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<UpgradeRequestModel>> getUpgradeRequestResponse() {
        return upgradeRequestResponse;
    }

    private final SingleLiveEvent<IViewState<UpgradeRequestModel>> upgradeRequestResponse = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<RateResponse>> getRateResponse() {
        return rateResponse;
    }

    private final SingleLiveEvent<IViewState<RateResponse>> rateResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<Boolean> playHomePreview = new SingleLiveEvent<>();

    public SingleLiveEvent<Boolean> getPlayHomePreviewObserver() {
        return playHomePreview;
    }

    /**
     * Set by navigateToPage; each deep-link type is delivered once to the observer.
     */
    private final SingleLiveEvent<DeepLinkConstants.DEEP_LINK_TYPE> deepLinkNavigation = new SingleLiveEvent<>();
     /*
    Deep link handling
     */
    public SingleLiveEvent<DeepLinkConstants.DEEP_LINK_TYPE> getDeepLinkNavigation() {
        return deepLinkNavigation;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getUpdateFCMResponse() {
        return updateFCMResponse;
    }

    private final SingleLiveEvent<IViewState<VideoBannerResponse>> videoAdsResponseObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<VideoBannerResponse>> getVideoAdsResponseObserver() {
        return videoAdsResponseObserver;
    }


    /**
     * Call request
     **/
    public void loadVideoAds() {
        executeCall(new ApiManager().getAddsCalls(true).getVideoBanner(), videoAdsResponseObserver);
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other status, such as missing or
     * outdated services, returns false.
     */
    private boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    public void updateFCM(String fcm, User user) {
        HashMap<String, String> map = new HashMap<>();
        // The default currency is read before the null check, so it is ready to be used as the
        // fallback.
        String currency = Perference.getDefualtCurrency(StudentApp.getInstance().getApplicationContext());
        if (user == null) {
            return;
        }
        // A blank or missing country also triggers the fallback. Example: a user with a currency
        // but an empty country has that currency replaced by the default and saved.
        if (user.getCurrency()==null ||user.getCountry()==null || user.getCountry().trim().length() <= 0) {
            user.setCurrency(currency);
            AccountPreference.registerData(user);
        } else {
            currency = user.getCurrency();
        }
        map.put("language", Perference.getLang(StudentApp.getInstance().getApplicationContext()));
        map.put("type", "Android");
        // The isHuawei key is added only when Play services are unavailable; otherwise it is
        // absent rather than "false".
        if (!isGooglePlayServicesAvailable(StudentApp.getInstance().getApplicationContext())) {
            map.put("isHuawei", "true");
        }
        // A fixed version string is sent, not the version read from the build.
        map.put("version", "1.0.3");
        map.put("notificationToken", fcm);
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("sinchAppKey", Perference.getSinchAppKey(StudentApp.getInstance().getApplicationContext()));
        map.put("currency", currency);
        map.put("region", Helper.getDefualtRegion(StudentApp.getInstance().getApplicationContext()));
        // Both SIM values come from Helper and describe the inserted SIM card.
        map.put("simCardISOCountry", Helper.getCountryCodeISOFromSIM(StudentApp.getInstance().getApplicationContext()));
        map.put("simCardMobileCountryCode", Helper.getSIMCountryCodeNumber(StudentApp.getInstance().getApplicationContext()));
        executeCall(new ApiManager().getUserCalls(true).updateFCMToken(map), updateFCMResponse);
    }

    public void getRateRequest() {
        // Bypasses executeCall, so no event is published and no subscription is kept; the only
        // effect is the update to the stored user.
        new ApiManager().getUserCalls(true).getStudentRate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Response<RateResponse>>() {
                    @Override
                    public void onSuccess(Response<RateResponse> rateResponseResponse) {
                        // All three checks must pass: an HTTP success, a non-null body and a
                        // statusCode of 200 inside the body.
                        if (rateResponseResponse.isSuccessful() && rateResponseResponse.body() != null && rateResponseResponse.body().getStatusCode() == 200) {
                            float rate = rateResponseResponse.body().getStudentRate();
                            User model = AccountPreference.getUser();
                            if (model != null) {
                                model.setRate(rate);
                                AccountPreference.registerData(model);
                            }
                        }
                    }

                    // Failures are ignored, so the stored rate stays as it was.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void getConsumedMin() {
        HashMap<String, String> map = new HashMap<>();
        // AccountPreference.getUser() is dereferenced directly, so a user must already be stored.
        map.put("studentId", AccountPreference.getUser().getId());
        executeCall(new ApiManager().getPackagesCalls(true).getDuration(map), consumedMinutesResponse);
    }

    public void getUpgradeRequest() {
        executeCall(new ApiManager().getUserCalls(true).getRequestStatus(), upgradeRequestResponse);
    }

    public void requestLogout() {

        // The logout request is sent with an empty map.
        HashMap<String, String> map = new HashMap<>();
        executeCall(new ApiManager().getUserCalls(true).logout(map), logoutResponse);
    }

    public void navigateToPage(DeepLinkConstants.DEEP_LINK_TYPE type) {
        // setValue requires the main thread, so this must be called from the UI thread.
        deepLinkNavigation.setValue(type);
    }

}
