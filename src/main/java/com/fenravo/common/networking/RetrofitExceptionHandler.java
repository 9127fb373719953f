package com.fenravo.common.networking;

import com.fenravo.common.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failed request into an ERROR state with a message to show.
 */
public class RetrofitExceptionHandler {

    /**
     * No connection, an unknown host or a timeout give the connection message. An HTTP error
     * status gives the server error message, and anything else the generic one.
     */
    public static <T> IViewState<T> handleError(Throwable e) {
        if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            return IViewState.error(R.string.internetConnectionError);
        } else if (e instanceof HttpException) {
            return IViewState.error(R.string.server_error);
        }
        return IViewState.error(R.string.somethingWrong);
    }
}
