/*
 * Retrofit interface for two general endpoints. Each method returns a Single that gives one parsed
 * response or one error.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.HelpResponse;
import com.fenravo.fenravo.Model.ResponseModel;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CommonCalls {

    /**
     * Takes no body and parses the reply into a HelpResponse.
     */
    @GET("get-helps")
    Single<HelpResponse> getHelps();

    /**
     * Moves the session to another stored account (id).
     */
    @POST("switch-account")
    Single<ResponseModel> switchAccount(@Body Map<String, String> body);
}
