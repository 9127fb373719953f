/*
 * Sends three authentication requests (forgotten password, code validation and sending a
 * verification code), each passing the caller's map through unchanged and posting its outcome to a
 * SingleLiveEvent of its own. The calls differ only in endpoint, observer and the two flags given
 * to getAuthenticationCalls.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;

import java.util.HashMap;

public class VerificationViewModel extends BaseViewModel
{

    /**
     * Each event is fed only by its matching send method, so one request's result never arrives on
     * another request's observer.
     */
    SingleLiveEvent<IViewState<ResponseModel>> forgetPasswordObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<ResponseModel>> verificationCodeObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<ResponseModel>> validateCodeObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ResponseModel>> getForgetPasswordObserver()
    {
        return forgetPasswordObserver;
    }
    public SingleLiveEvent<IViewState<ResponseModel>> getValidateCodeObserver()
    {
        return validateCodeObserver;
    }
    public SingleLiveEvent<IViewState<ResponseModel>> getVerificationCodeObserver()
    {
        return verificationCodeObserver;
    }

    public void sendForgetPassword(HashMap<String, String> map)
    {
        executeCall(new ApiManager().getAuthenticationCalls(false,true).forgetPassword(map),forgetPasswordObserver);
    }
    public void validateCodeRequest(HashMap<String, String> map)
    {
        executeCall(new ApiManager().getAuthenticationCalls(true,false).validateCode(map),validateCodeObserver);
    }
    public void sendVerificationCode(HashMap<String, String> map)
    {
        executeCall(new ApiManager().getAuthenticationCalls(true,true).sendVerificationCode(map),verificationCodeObserver);
    }

}
