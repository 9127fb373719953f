/*
 * Declares the student-side HTTP endpoints as a Retrofit service interface, so Retrofit builds the
 * implementation and each method becomes one request to a relative path resolved against the
 * instance's base URL. Every call returns a lazy RxJava Single: nothing is sent until a caller
 * subscribes, and each subscription sends its own request. Request data is passed as loosely typed
 * maps, serialised as the body by the Retrofit instance's converter, except for one GET that sends
 * its map as query parameters.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.AboutModel;
import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.LookupsResponseModel;
import com.fenravo.common.Model.ResponseNotificationModel;
import com.fenravo.common.Model.ScheduleResponse;
import com.fenravo.fenravo.Model.CommentsResponse;
import com.fenravo.fenravo.Model.CreateCallResponseModel;
import com.fenravo.fenravo.Model.EjazatResponse;
import com.fenravo.fenravo.Model.EvaluateTeacherResponse;
import com.fenravo.fenravo.Model.FilterCountryLanguageResponseModel;
import com.fenravo.fenravo.Model.FreezeAccountResponseModel;
import com.fenravo.fenravo.Model.InvitationInfo;
import com.fenravo.fenravo.Model.InvitationResponse;
import com.fenravo.fenravo.Model.PayPageResponse;
import com.fenravo.fenravo.Model.PendingSessionsResponse;
import com.fenravo.fenravo.Model.RateResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.StudentTokenResponse;
import com.fenravo.fenravo.Model.TeacherCategoriesResponse;
import com.fenravo.fenravo.Model.TeachersResponse;
import com.fenravo.fenravo.Model.UpgradeRequestModel;
import com.fenravo.fenravo.Model.canMakeCallResponse;
import com.fenravo.fenravo.Model.profile.StudentProfileModel;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Two return shapes are mixed here: with Retrofit's RxJava adapter a Single of a bare model emits
 * only the parsed body and signals an error on a non-2xx status, while a Single of Response<...>
 * succeeds on any HTTP status and leaves the status and error body to the caller.
 */
public interface UserCalls {

    /**
     * Wrapped in Response, so a failing status still reaches onSuccess; the caller must check
     * isSuccessful() before reading body(), which can be null.
     */
    @POST("get-teacher-schedule")
    Single<Response<ScheduleResponse>> getTeacherSchedule(@Body Map<String, String> params);

    @POST("student-logout")
    Single<ResponseModel> logout(@Body Map<String, String> params);

    @POST("user-device")
    Single<ResponseModel> updateFCMToken(@Body Map<String, String> params);

    /**
     * Object-valued maps let callers put non-string values in the body, whereas the Map<String,
     * String> methods accept only strings.
     */
    @POST("delete-session")
    Single<BaseResponse> DeleteSession(@Body Map<String, Object> params);

    @GET("get-subscrib-teachers")
    Single<Response<TeachersResponse>> getSubscribedTeacher();

    @GET("get-favorite-teachers")
    Single<Response<TeachersResponse>> getFavoritesTeachersList();

    @POST("determine-education-level")
    Single<BaseResponse> submitEducationData(@Body Map<String, Object> params);

    @PATCH("update-student")
    Single<ResponseModel> editProfile(@Body Map<String, String> params);

    @GET("about-us")
    Single<Response<AboutModel>> getAboutUs();

    /**
     * The request carries no body or parameters, so anything identifying the account has to travel
     * outside this method's arguments.
     */
    @GET("freeze-account")
    Single<FreezeAccountResponseModel> freezeAccount();

    /**
     * Hits the same lookups endpoint as getLookups; this variant emits only the body and errors on
     * a non-2xx status, while the other exposes the full Response.
     */
    @POST("lookups")
    Single<LookupsResponseModel> getLookups2(@Body Map<String, Object> params);

    @POST("lookups")
    Single<Response<LookupsResponseModel>> getLookups(@Body Map<String, Object> params);

    @POST("teachers-query")
    Single<Response<TeachersResponse>> getTeachersList(@Body Map<String, Object> params);

    /**
     * Same endpoint as OrderListFav; the two differ only in whether the caller receives the bare
     * body or the full Response.
     */
    @POST("order-favorite-teachers")
    Single<TeachersResponse> orderListFav2(@Body Map<String, Object> params);

    @POST("order-favorite-teachers")
    Single<Response<TeachersResponse>> OrderListFav(@Body Map<String, Object> params);

    @POST("students-reviews")
    Single<CommentsResponse> getComments(@Body Map<String, Object> params);

    @POST("get-teacher-rating-categories")
    Single<TeacherCategoriesResponse> getTeacherCategories(@Body Map<String, String> params);

    @POST("add-teacher-review")
    Single<EvaluateTeacherResponse> rateTeacher(@Body Map<String, Object> params);

    @GET("get-request-status")
    Single<UpgradeRequestModel> getRequestStatus();

    @POST("add-teacher-to-favorites")
    Single<Response<ResponseModel>> addToFavorites(@Body Map<String, String> params);

    @POST("delete-teacher-from-favorites")
    Single<Response<ResponseModel>> deleteFromFavorites(@Body Map<String, String> params);

    @POST("reporting-teacher")
    Single<Response<ResponseModel>> reportTeacher(@Body Map<String, Object> params);

    @POST("subscribe-teacher")
    Single<Response<ResponseModel>> subscribeTeacher(@Body Map<String, String> params);

    @GET("get-student-rate")
    Single<Response<RateResponse>> getStudentRate();

    @POST("upgrade-to-student")
    Single<Response<ResponseModel>> upgradeToStudent(@Body Map<String, String> params);

    @POST("contact-us")
    Single<Response<ResponseModel>> ContactUs(@Body Map<String, String> params);

    @POST("get-notifications")
    Single<ResponseNotificationModel> getNotifications(@Body Map<String, Object> params);

    @POST("delete-notifications")
    Single<ResponseModel> deleteNotification(@Body Map<String, Object> params);

    @POST("can-make-call")
    Single<canMakeCallResponse> canMakeCall(@Body Map<String, Object> params);

    @POST("create-call-log")
    Single<Response<CreateCallResponseModel>> CreateCall(@Body Map<String, Object> params);

    @POST("update-call-log")
    Single<Response<ResponseModel>> UpdateCall(@Body Map<String, Object> params);

    @PATCH("student-complete-social-sign-in")
    Single<Response<ResponseModel>> StudentCompleteDateWithSocial(@Body Map<String, Object> params);

    /**
     * The only method that sends its map as a query string: each entry becomes a name=value
     * parameter, and Retrofit rejects a null key or value instead of sending it.
     */
    @GET("fetch-online-teacher")
    Single<ResponseModel> GetTeacherCall(@QueryMap HashMap<String, Object> params);


    /**
     * Posts to the same subscribe-teacher path as subscribeTeacher, but takes Object values
     * instead of strings and returns the full Response.
     */
    @POST("subscribe-teacher")
    Single<Response<ResponseModel>> addToNotify(@Body Map<String, Object> params);

    @POST("student-invitees-list")
    Single<InvitationResponse> getInvitations(@Body Map<String, Object> params);

    @GET("student-invitation-info")
    Single<InvitationInfo> getInvitationsInfo();


    @POST("checkout")
    Single<Response<PayPageResponse>> checkout(@Body Map<String, Object> params);

    @GET("get-pending-call-review")
    Single<PendingSessionsResponse> getPendingCallReview();

    @GET("get-latest-student-payment-info")
    Single<Response<ResponseModel>> getStudentInfo();

    @GET("get-student-profile")
    Single<StudentProfileModel> getProfile();

    @GET("unfreeze-account")
    Single<FreezeAccountResponseModel> unFreezeAccount();

    /**
     * The path has no {} placeholder, so it is sent literally and no id is substituted into it.
     */
    @GET("payment-token/student-id")
    Single<StudentTokenResponse> getStudentToken();

    @GET("get-country-language-lists")
    Single<Response<FilterCountryLanguageResponseModel>> getCountryLanguage();

    @POST("query-ejaza")
    Single<Response<EjazatResponse>> getEjazat(@Body Map<String, Object> params);

    @POST("joined-agora-signaling")
    Single<Response<BaseResponse>> JoinAgoraSignaling(@Body Map<String, Object> params);

    @POST("add-teacher-categories")
    Single<ResponseModel> setTeacherCategories(@Body Map<String, Object> params);

    @POST("update-call-end-reason")
    Single<BaseResponse> endReason(@Body Map<String, Object> params);

    @POST("student-set-call-setting")
    Single<ResponseModel> changeSetting(@Body Map<String, Object> params);

    @POST("update-rtm-logs")
    Single<BaseResponse> updateRtmLogs(@Body Map<String, Object> params);

}
