/*
 * Checks that RetrofitExceptionHandler turns each kind of failure into an error state carrying a
 * string resource. Connection, unknown-host and timeout failures give the connection message, an
 * HTTP error gives the server message, and anything else gives the generic one.
 */
package com.fenravo.common.networking;

import static org.junit.Assert.assertEquals;

import com.fenravo.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetrofitExceptionHandlerTest {

    /**
     * Every case must first come back in the ERROR state. Only then is the message resource id
     * returned for comparison.
     */
    private static int message(Throwable e) {
        IViewState<Object> state = RetrofitExceptionHandler.handleError(e);
        assertEquals(CommonStatus.ERROR, state.whichState());
        return state.fetchError().getMessageResourceId();
    }

    @Test
    public void failuresMapToMessages() {
        assertEquals(R.string.internetConnectionError, message(new ConnectException()));
        assertEquals(R.string.internetConnectionError, message(new UnknownHostException()));
        assertEquals(R.string.internetConnectionError, message(new SocketTimeoutException()));
        assertEquals(R.string.server_error, message(new HttpException(Response.error(500, ResponseBody.create(null, "")))));
        // A plain IOException is not read as a connection problem, even though the three network
        // exceptions above are IOException subclasses.
        assertEquals(R.string.somethingWrong, message(new IOException("stream closed")));
        assertEquals(R.string.somethingWrong, message(new IllegalStateException()));
    }
}
