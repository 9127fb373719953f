/*
 * Builds Retrofit service proxies for the app's API. Each proxy is backed by an OkHttp client that
 * adds shared headers, an optional bearer token and 30-second timeouts. Getters pass their flags
 * to createRetrofit, which builds the client via getOkHttpClientBuilder. On any 401 or 403
 * response the client clears the stored session and restarts the app at the login screen. Nothing
 * is cached, so every getter call builds a fresh client and Retrofit instance.
 */
package com.fenravo.fenravo.API;

import android.content.Intent;

import com.fenravo.common.Constants;
import com.fenravo.fenravo.API.ApiCalls.AddsCalls;
import com.fenravo.fenravo.API.ApiCalls.AuthenticationCalls;
import com.fenravo.fenravo.API.ApiCalls.CommonCalls;
import com.fenravo.fenravo.API.ApiCalls.DependentCalls;
import com.fenravo.fenravo.API.ApiCalls.DonationCalls;
import com.fenravo.fenravo.API.ApiCalls.FilterCalls;
import com.fenravo.fenravo.API.ApiCalls.PackagesCall;
import com.fenravo.fenravo.API.ApiCalls.PaymentCalls;
import com.fenravo.fenravo.API.ApiCalls.PlansCalls;
import com.fenravo.fenravo.API.ApiCalls.ReservationCalls;
import com.fenravo.fenravo.API.ApiCalls.SessionsCalls;
import com.fenravo.fenravo.API.ApiCalls.TeacherCalls;
import com.fenravo.fenravo.API.ApiCalls.TicketCalls;
import com.fenravo.fenravo.API.ApiCalls.UploadFilesCalls;
import com.fenravo.fenravo.API.ApiCalls.UserCalls;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;
import com.fenravo.fenravo.socket.SocketClientListener;
import com.fenravo.fenravo.view.authentication.LoginActivity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private Retrofit retrofitInstance;


    /**
     * Returns an unbuilt builder so callers can add settings before build(). Example:
     * getOkHttpClientBuilder(true, false) sends the stored token, while
     * getOkHttpClientBuilder(true, false, "abc") sends "Bearer abc".
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(boolean isToken, boolean addition, String... toke) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Application interceptors run in the order they are added. This one rewrites the request
        // first, and its proceed call hands it to the 401 check below, which therefore sees the
        // final headers.
        builder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // These values are read inside the lambda, so the language and the stored token are
            // looked up on each request, not when the client is built.
            requestBuilder.header("Accept-Language", Perference.getLang(StudentApp.getInstance()));
            requestBuilder.header("Content-Type", "application/json");
            requestBuilder.header("AppName", "wl_7");
            requestBuilder.header("x-api-key", Constants.apikey);

            // some calls use a different api key
            if (addition){
                // header() replaces any existing value, so this overrides the key set above
                // instead of sending two x-api-key headers.
                requestBuilder.header("x-api-key", "YOUR_API_KEY");
            }

            // bellow line for token
            if(isToken){
                // The null check covers a caller passing an explicit null array. An empty varargs
                // call falls through to the stored token, and only the first extra argument is
                // ever used.
                if(toke!= null && toke.length > 0)
                    requestBuilder.header("Authorization", "Bearer " + toke[0]);
                else
                    requestBuilder.header("Authorization", "Bearer " + AccountPreference.getAccessToken());
            }

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        builder.addInterceptor(chain -> {
            // check 401
            Request original = chain.request();
            // The response is returned after the check, so the caller still receives the 401 or
            // 403 and handles its own error in addition to the redirect.
            Response response = chain.proceed(original);

            if (response.code() == 401 || response.code() == 403) {  //unauthenticated
                //User unauthorized. Handle this case here

                clearData();
                Intent intent = new Intent(StudentApp.getInstance(), LoginActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity. CLEAR_TASK removes the existing back
                // stack, so the user cannot navigate back into signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                StudentApp.getInstance().startActivity(intent);
            }
            return response;
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * Closes the socket connection first, then resets the stored access token and removes the
     * current account.
     */
    private static void clearData() {
        SocketClientListener.closeSocket();
        AccountPreference.setAccessToken("");
        AccountPreference.removeCurrentAccount();
    }

    /**
     * Builds a finished client with the same base headers and 401/403 handling, but with no
     * alternate key, no explicit token and no timeouts of its own. Its logout path does not close
     * the socket.
     */
    public OkHttpClient SetHeader(boolean isToken) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("Accept-Language", Perference.getLang(StudentApp.getInstance()));
            requestBuilder.header("Content-Type", "application/json");
            requestBuilder.header("x-api-key", Constants.apikey);
            requestBuilder.header("AppName", "wl_7");
            // bellow line for token
            if(isToken){
                requestBuilder.header("Authorization", "Bearer " + AccountPreference.getAccessToken());
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        httpClient.addInterceptor(chain -> {
            // check 401
            Request original = chain.request();
            Response response = chain.proceed(original);

            if (response.code() == 401 || response.code() == 403) {  //unauthenticated
                //User unauthorized. Handle this case here
                AccountPreference.setAccessToken("");
                AccountPreference.removeCurrentAccount();

                Intent intent = new Intent(StudentApp.getInstance(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                StudentApp.getInstance().startActivity(intent);
            }
            return response;
        });

        return httpClient.build();
    }


    /**
     * Creates a new client and Retrofit instance on every call. Gson converts JSON bodies, and the
     * RxJava2 adapter lets service methods return Single.
     */
    private Retrofit createRetrofit(boolean isToken, boolean addition, String... toke) {
        return new Retrofit.Builder()
                .baseUrl(Constants.BaseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getOkHttpClientBuilder(isToken, addition, toke).build()).build();
    }

    // USER CALLS
    public UserCalls getUserCalls(boolean isToken, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, false, toke);
        return retrofit.create(UserCalls.class);
    }

    // Teacher CALLS
    public TeacherCalls getTeacherCalls(boolean isToken, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, false, toke);
        return retrofit.create(TeacherCalls.class);
    }

    // Packages Calls
    public PackagesCall getPackagesCalls(boolean isToken, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, false, toke);
        return retrofit.create(PackagesCall.class);
    }

    // Filter CALLS
    public FilterCalls getFilterCalls(boolean isToken, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, false, toke);
        return retrofit.create(FilterCalls.class);
    }

    // Payment Calls
    public PaymentCalls getPaymentCalls(boolean isToken, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, false, toke);
        return retrofit.create(PaymentCalls.class);
    }

    /**
     * The only getter that lets the caller choose the alternate API key as well as pass an
     * explicit token.
     */
    public AuthenticationCalls getAuthenticationCalls(boolean isToken
            ,  boolean addition, String... toke) {
        Retrofit retrofit = createRetrofit(isToken, addition , toke);
        return retrofit.create(AuthenticationCalls.class);
    }

    /**
     * From here on the getters take no token argument, so authenticated calls always use the token
     * stored in AccountPreference at request time.
     */
    public DonationCalls getDonationCalls(boolean isToken) {
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(DonationCalls.class);
    }

    public TicketCalls getTicketCalls(boolean isToken) {
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(TicketCalls.class);
    }

    public ReservationCalls getReservationCalls(boolean isToken) {
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(ReservationCalls.class);
    }

    public CommonCalls getCommonCalls(boolean isToken){
        // Always sends the alternate API key, whatever isToken is.
        Retrofit retrofit = createRetrofit(isToken, true);
        return retrofit.create(CommonCalls.class);
    }

    public DependentCalls getDependentCalls(boolean isToken){
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(DependentCalls.class);
    }

    public UploadFilesCalls getUploadFilesCalls(boolean isToken){
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(UploadFilesCalls.class);
    }

    public SessionsCalls getSessionCalls(boolean isToken){
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(SessionsCalls.class);
    }

    public PlansCalls getPlansCalls(boolean isToken){
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(PlansCalls.class);
    }

    public AddsCalls getAddsCalls(boolean isToken) {
        Retrofit retrofit = createRetrofit(isToken, false);
        return retrofit.create(AddsCalls.class);
    }
}
