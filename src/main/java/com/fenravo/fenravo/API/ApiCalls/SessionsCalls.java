/*
 * Declares a single POST that sends a JSON filter map and emits the session log response once.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.ResponseSessionModel;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SessionsCalls {

    @POST("get-sessions-log")
    Single<ResponseSessionModel> getCallsLogs(@Body Map<String, Object> body);


}
