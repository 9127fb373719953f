/*
 * Retrofit interface whose one GET returns the teacher categories as a Single.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.TeacherCategoriesResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface FilterCalls {

    @GET("get-teacher-categories")
    Single<TeacherCategoriesResponse> getTeacherCategories();
}
