/*
 * Retrofit interface for the student's packages. Each method gives one Single, and nothing is sent
 * until it is subscribed. The POST methods send their map as the JSON request body, so the keys
 * and value types put in the map are exactly what the server receives.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.PackageLogsResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PackagesCall {

    @GET("get-current-packages")
    Single<CurrentPakageResponseModel> getCurrentPackages();

    /**
     * The map holds only strings here, so every value is sent as a JSON string.
     */
    @POST("get-student-duration")
    Single<ConsumedPakageResponseModel> getDuration(@Body Map<String, String> body);

    /**
     * Paged by pageIndex; returns the same shape as the current packages.
     */
    @POST("get-packages-history")
    Single<CurrentPakageResponseModel> getAllHistoryPackages(@Body Map<String, Object> body);

    /**
     * The values are Objects, so booleans and numbers keep their JSON types.
     */
    @POST("change-package-renewable-status")
    Single<BaseResponse> changePackageRenewableStatus(@Body Map<String, Object> body);

    @POST("get-package-logs")
    Single<PackageLogsResponse> getPackageLogs(@Body Map<String, Object> body);
}
