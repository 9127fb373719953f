package com.fenravo.fenravo.viewModel;

import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.StudentApp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Deletes the signed-in student's account ({password}). Used as DeleteAccountCall.INSTANCE. Both
 * callbacks run on the main thread with the message to show: onSuccess for a 200, onError for any
 * other status code or a failed request.
 */
public class DeleteAccountCall {

    public static final DeleteAccountCall INSTANCE = new DeleteAccountCall();

    private DeleteAccountCall() {
    }

    public void deleteAccount(Map<String, Object> body, Function1<String, Unit> onSuccess, Function1<String, Unit> onError) {
        new ApiManager().getAuthenticationCalls(true, false).deleteAccount(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getStatusCode() == 200)
                        onSuccess.invoke(response.getMessage());
                    else
                        onError.invoke(response.getMessage());
                }, error -> onError.invoke(StudentApp.getInstance().getString(
                        RetrofitExceptionHandler.handleError(error).fetchError().getMessageResourceId())));
    }
}
