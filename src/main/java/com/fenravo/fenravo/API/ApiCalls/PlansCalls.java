/*
 * Declares Retrofit requests for study plans and their path items, call preferences, student
 * preferences and dependent managers. Each returns a Single that emits one parsed response. Most
 * send a JSON map, while createPlan serialises a whole PlanModel through Gson.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.plan.PlanModel;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.Model.PlanPathResponse;
import com.fenravo.fenravo.Model.dependent.DependentmanagersModel;
import com.fenravo.fenravo.Model.getStudentPreferance;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PlansCalls {

    @POST("get-plans")
    Single<GetPlansResponse> getPlans(@Body Map<String, Object> body);

    /**
     * The body is the PlanModel object itself, so Gson writes its fields under their Java names
     * unless the model annotates them otherwise.
     */
    @POST("create-plan")
    Single<BaseResponse> createPlan(@Body PlanModel planModel);

    @POST("delete-plan")
    Single<BaseResponse> deletePlan(@Body HashMap<String, String> body);

    @POST("get-path-items")
    Single<PlanPathResponse> getPlanPathParts(@Body HashMap<String, Object> body);

    /**
     * Returns the same response type as getPlans, so callers read preferences through the plan
     * response model.
     */
    @POST("get-call-preferences")
    Single<GetPlansResponse> getCallPreferences(@Body Map<String, String> body);

    @POST("dependent-managers")
    Single<DependentmanagersModel> getDependentManagers(@Body HashMap<String, Object> body);

    @POST("update-call-by-plan-pathId")
    Single<BaseResponse> updateCallPlanPath(@Body HashMap<String, Object> body);

    @POST("delete-path")
    Single<BaseResponse> deletePlanPath(@Body HashMap<String, String> body);

    @POST("add-call-preferences")
    Single<BaseResponse> addCallPreferences(@Body HashMap<String, Object> body);

    @POST("add-student-preferance")
    Single<BaseResponse> addStudentPreferences(@Body HashMap<String, Object> body);

    /**
     * A GET with no body.
     */
    @GET("get-student-preferance")
    Single<getStudentPreferance> getStudentPreferences();


}
