/*
 * Declares Retrofit requests for listing donations, fetching one donation, listing and cancelling
 * upcoming renewal payments, and reading donation statistics. Each emits one parsed response
 * through a Single.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.fenravo.Model.DonateDataResponse;
import com.fenravo.fenravo.Model.DonationListResponseModel;
import com.fenravo.fenravo.Model.DonationStatisticsResponseModel;
import com.fenravo.fenravo.Model.UpcommingRenewalResponse;

import io.reactivex.Single;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface DonationCalls {

    /**
     * QueryMap entries become URL query parameters, and the Integer values are written as text.
     * Retrofit rejects a null key or value with an exception.
     */
    @GET("donation")
    Single<DonationListResponseModel> getDonations(@QueryMap HashMap<String, Integer> params);

    @GET("donation/id")
    Single<DonateDataResponse> getDonationItem(@QueryMap HashMap<String, String> params);

    @GET("upcomming-renewal-payments")
    Single<UpcommingRenewalResponse> getUpcomingDonations(@QueryMap HashMap<String, Integer> params);

    @POST("cancel-upcomming-renewal-payment")
    Single<BaseResponse> cancelUpcomingDonations(@Body HashMap<String, String> body);

    @GET("donation/statistics")
    Single<DonationStatisticsResponseModel> getDonationStatistics();


}
