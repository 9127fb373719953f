/*
 * Declares the Retrofit requests behind sign-up, sign-in, phone verification, password reset,
 * account deletion, and region and school lookups. Each method sends its map as a JSON body and
 * returns a Single that emits one parsed response or fails. Nothing is sent until a caller
 * subscribes. The headers, the base URL and whether a bearer token is attached come from the
 * client ApiManager builds, not from this interface.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.RegionResponseModel;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.SchoolsResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public interface AuthenticationCalls {
    @POST("validate-code-v2")
    Single<ResponseModel> validateCode(@Body Map<String, String> body);

    @POST("student-check-phone")
    Single<ResponseModel> checkIfPhoneExists(@Body Map<String, String> body);

    @POST("student-send-verification-code")
    Single<ResponseModel> sendVerificationCode(@Body Map<String, String> body);

    @GET("tegan-regions")
    Single<RegionResponseModel> getRegions();

    @POST("student-sign-up")
    Single<ResponseModel> signUp(@Body Map<String, String> body);

    @POST("student-sign-up")
    Single<ResponseModel> completeSignUp(@Body Map<String, String> body);

    @POST("student-sign-in")
    Single<ResponseModel> studentLogin(@Body Map<String, String> body);

    /**
     * Uses PATCH, unlike the POST sign-in above. Its map holds only String values, while the
     * completion call below takes Object values so non-text fields can be sent.
     */
    @PATCH("student-social-sign-in")
    Single<ResponseModel> studentLoginWithSocial(@Body Map<String, String> body);

    @PATCH("student-complete-social-sign-in")
    Single<ResponseModel> studentCompleteDateWithSocial(@Body Map<String, Object> body);

    @POST("reset-password-v2")
    Single<ResponseModel> resetPassword(@Body Map<String, String> request);

    @POST("student-join-us")
    Single<ResponseModel> studentJoinUs(@Body Map<String, Object> body);

    @POST("send-reset-password-code")
    Single<ResponseModel> forgetPassword(@Body Map<String, String> request);

    @POST("delete-account")
    Single<ResponseModel> deleteAccount(@Body Map<String, Object> body);

    @POST("get-maqraatec-schools")
    Single<SchoolsResponse> getSchools(@Body Map<String, Object> body);
}
