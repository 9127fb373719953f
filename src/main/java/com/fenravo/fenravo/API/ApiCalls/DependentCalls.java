/*
 * Declares the Retrofit requests for managing dependents: creating, updating, listing and deleting
 * them, moving balance, reading remaining durations, querying students and switching a student's
 * program. Every request returns a Single that emits one parsed response, or an error for a failed
 * call or a non-success status.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.fenravo.Model.ChangeProgram.ChangeProgramModel;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.DependentModelResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.StudentsResponse;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DependentCalls {

    @POST("create-dependent")
    Single<ResponseModel> createDependent(@Body Map<String, String> body);

    @POST("update-dependent")
    Single<ResponseModel> updateDependent(@Body Map<String, String> body);

    @POST("transfer-balance")
    Single<ResponseModel> transferBalance(@Body Map<String, Object> body);

    /**
     * Declared with a concrete HashMap rather than Map, so callers must pass that type. Gson still
     * writes it as a plain JSON object.
     */
    @POST("get-all-dependents")
    Single<DependentModelResponse> getDependents(@Body HashMap<String, Object> body);

    @POST("delete-dependents")
    Single<ResponseModel> deleteDependents(@Body HashMap<String, Object> body);

    @POST("get-balance")
    Single<ConsumedPakageResponseModel> getBalanceDependents(@Body HashMap<String, Object> body);

    /**
     * Returns the same response type as getBalanceDependents but is a GET with no body, so it has
     * no parameters to narrow the result.
     */
    @GET("get-dependents-duration")
    Single<ConsumedPakageResponseModel> getBalanceDependentManager();

    @POST("students-query")
    Single<StudentsResponse> getStudents(@Body Map<String, Object> body);

    @POST("add-balance")
    Single<BaseResponse> addBalance(@Body HashMap<String, Object> body);

    @POST("switch-manger-student")
    Single<ChangeProgramModel> changeProgram(@Body HashMap<String, Object> body);

    @POST("fetch-transfer-student")
    Single<ResponseModel> fetchTransferStudent(@Body Map<String, String> body);

}
