package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Constants;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.CommonCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.User;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Switching to another account stored on the device. The screen sets the account first
 * (setUserToSwitch) and stores it once the server has agreed.
 */
public class AccountsViewModel extends BaseViewModel {
    private final SingleLiveEvent<IViewState<ResponseModel>> switchAccountResponse = new SingleLiveEvent<>();
    private User userToSwitch;

    public SingleLiveEvent<IViewState<ResponseModel>> getSwitchAccountResponse() {
        return switchAccountResponse;
    }

    public User getUserToSwitch() {
        return userToSwitch;
    }

    public void setUserToSwitch(User userToSwitch) {
        this.userToSwitch = userToSwitch;
    }

    /**
     * The request is made with the chosen account's own token, so the server checks that this
     * stored account is still signed in. The common calls' settings (alternate api key) are kept.
     */
    public void switchAccount(String userId) {
        HashMap<String, String> body = new HashMap<>();
        body.put("id", userId);
        CommonCalls commonCalls = new Retrofit.Builder()
                .baseUrl(Constants.BaseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(ApiManager.getOkHttpClientBuilder(true, true, userToSwitch.getAccessToken()).build())
                .build().create(CommonCalls.class);
        executeCall(commonCalls.switchAccount(body), switchAccountResponse);
    }
}
