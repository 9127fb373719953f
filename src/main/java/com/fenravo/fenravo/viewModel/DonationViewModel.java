/*
 * Serves the donation screens: statistics, a paged donation list, a single donation item, upcoming
 * recurring donations and their cancellation, plus a student token request. Each public method
 * passes a call to the inherited executeCall, paired with that result's own SingleLiveEvent. Most
 * calls come from one DonationCalls instance created with the view model; the token request builds
 * its own user calls. The two paged lists share pageIndex, which callers must move themselves.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.DonationCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.DonateDataResponse;
import com.fenravo.fenravo.Model.DonationListResponseModel;
import com.fenravo.fenravo.Model.DonationStatisticsResponseModel;
import com.fenravo.fenravo.Model.StudentTokenResponse;
import com.fenravo.fenravo.Model.UpcommingRenewalResponse;

import java.util.HashMap;

public class DonationViewModel extends BaseViewModel {
    private static final String TAG = "DonationViewModel";
    /**
     * Page counter shared by getDonations and getRecurringDonations and never changed here, so
     * callers advance and reset it; switching lists without resetting it carries the page over.
     */
    public int pageIndex = 0;
    /**
     * Built once when the view model is constructed and reused by every donation request.
     */
    final DonationCalls donationCalls = new ApiManager().getDonationCalls(true);
    SingleLiveEvent<IViewState<DonationStatisticsResponseModel>> donationStatisticResponse= new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<DonationStatisticsResponseModel>> getDonationStatisticResponse() {
        return donationStatisticResponse;
    }
    public void getDonationStatistics(){
        executeCall(donationCalls.getDonationStatistics(),donationStatisticResponse);
    }
    SingleLiveEvent<IViewState<DonationListResponseModel>> donationsResponse= new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<DonationListResponseModel>> getDonationsResponse() {
        return donationsResponse;
    }
    public void getDonations(){

        // Pages are 20 items; the page is chosen only by the current pageIndex.
        HashMap<String,Integer> inputs=new HashMap<>();
        inputs.put("pageIndex",pageIndex);
        inputs.put("pageSize",20);
        executeCall(donationCalls.getDonations(inputs),donationsResponse);
    }
    SingleLiveEvent<IViewState<DonateDataResponse>> donateResponse= new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<DonateDataResponse>> getDonateResponse() {
        return donateResponse;
    }
    public void getDonateItem(String id){

        HashMap<String,String> inputs=new HashMap<>();
        inputs.put("id",id);
        executeCall(donationCalls.getDonationItem(inputs),donateResponse);
    }

    SingleLiveEvent<IViewState<UpcommingRenewalResponse>> recurringDonateResponse= new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<UpcommingRenewalResponse>> getRecurringDonateResponse() {
        return recurringDonateResponse;
    }
    public void getRecurringDonations(){

        // Uses the same pageIndex and page size as getDonations.
        HashMap<String,Integer> inputs=new HashMap<>();
        inputs.put("pageIndex",pageIndex);
        inputs.put("pageSize",20);
        executeCall(donationCalls.getUpcomingDonations(inputs),recurringDonateResponse);
    }
    SingleLiveEvent<IViewState<BaseResponse>> cancelRecurringDonateResponse= new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<BaseResponse>> getCancelRecurringDonateResponse() {
        return cancelRecurringDonateResponse;
    }
    public void cancelRecurringDonations(String paymentTransactionId){

        // The payment transaction id identifies which recurring donation to cancel.
        HashMap<String,String> inputs=new HashMap<>();
        inputs.put("paymentTransactionId",paymentTransactionId);
        executeCall(donationCalls.cancelUpcomingDonations(inputs),cancelRecurringDonateResponse);
    }

    private final SingleLiveEvent<IViewState<StudentTokenResponse>> studentTokenObserver = new SingleLiveEvent<>();
    public SingleLiveEvent<IViewState<StudentTokenResponse>> getStudentTokenObserver() {
        return studentTokenObserver;
    }


    /**
     * Call request
     */
    public void studentToken() {
        // Goes through the user calls rather than donationCalls, though the result is still
        // published on this view model's token event.
        executeCall(new ApiManager().getUserCalls(true).getStudentToken(), studentTokenObserver);
    }
}
