package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.fenravo.Model.TeachersResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Favourite and notification state of teachers. The same endpoints exist on UserCalls with
 * Response-wrapped results; these unwrap the body.
 */
public interface TeacherCalls {

    @GET("get-subscrib-teachers")
    Single<TeachersResponse> getSubscribedTeacher();

    @POST("add-teacher-to-favorites")
    Single<BaseResponse> addToFavorites(@Body Map<String, String> body);

    @POST("delete-teacher-from-favorites")
    Single<BaseResponse> deleteFromFavorites(@Body Map<String, String> body);

    /**
     * isSubscribed is sent as a JSON boolean.
     */
    @POST("subscribe-teacher")
    Single<BaseResponse> addToNotify(@Body Map<String, Object> body);
}
