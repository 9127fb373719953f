/*
 * Declares two parameterless GET requests that fetch banner ads and a video banner, each emitting
 * one parsed response.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.AdsResponseModel;
import com.fenravo.fenravo.Model.VideoBannerResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface AddsCalls {

    @GET("get-banners")
    Single<AdsResponseModel> getAds();

    @GET("get-video-banner")
    Single<VideoBannerResponse> getVideoBanner();

}
