/*
 * Declares Retrofit requests for donating, validating promo and free-minute codes, checkout,
 * listing packages, cancelling payments and logging payment errors.
 */
package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.fenravo.Model.HourListResponseModel;
import com.fenravo.fenravo.Model.PackagesResponse;
import com.fenravo.fenravo.Model.PayPageResponse;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PaymentCalls {

    @POST("donation/donate")
    Single<PayPageResponse> DonateApi(@Body Map<String, Object> body);

    @POST("validate-promo-code")
    Single<PayPageResponse> validatePromoCode(@Body Map<String, String> body);

    @POST("validate-free-code")
    Single<BaseResponse> applyFreeMinutes(@Body Map<String, Object> body);

    @POST("checkout")
    Single<PayPageResponse> checkout(@Body Map<String, Object> body);

    /**
     * Takes a String-only map, so any numeric field must be sent as text.
     */
    @POST("get-all-packages")
    Single<PackagesResponse> getAllPackages(@Body HashMap<String, String> map);

    /**
     * Wrapped in Response so a non-2xx status still reaches onSuccess with its code and error
     * body. The other methods here instead fail the Single with an HttpException.
     */
    @POST("cancel-payment")
    Single<Response<BaseResponse>> cancelPayment(@Body Map<String, String> body);

    @POST("log-payment-error")
    Single<BaseResponse> logPaymentError(@Body Map<String, String> body);

    @GET("donation/hours-list")
    Single<HourListResponseModel> getDonation();
}
