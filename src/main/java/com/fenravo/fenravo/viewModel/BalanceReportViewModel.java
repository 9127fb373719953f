/*
 * Requests balance and package data for the current student and reports each result through its
 * own observer. Consumed minutes go to a MutableLiveData, which keeps the last value for new
 * observers. Freeze, unfreeze, history and renewal results go to SingleLiveEvents. The public
 * packageHistoryPageNum is read as the page index for each history request, so the screen changes
 * it between calls to move through the pages.
 */
package com.fenravo.fenravo.viewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.PackagesCall;
import com.fenravo.fenravo.API.ApiCalls.UserCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.FreezeAccountResponseModel;
import com.fenravo.fenravo.Utils.AccountPreference;

import java.util.HashMap;

public class BalanceReportViewModel extends BaseViewModel {
    private final MutableLiveData<IViewState<ConsumedPakageResponseModel>> consumedMinutesResponse = new MutableLiveData<>();
    private final SingleLiveEvent<IViewState<FreezeAccountResponseModel>> freezeAccountResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<FreezeAccountResponseModel>> unFreezeAccountResponse = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<CurrentPakageResponseModel>> packagesHistoryObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<BaseResponse>> changePackageRenewableStatusObserver = new SingleLiveEvent<>();
    /**
     * The screen keeps both values here; this class never changes them, and only
     * packageHistoryPageNum is read, by getCurrentPackage.
     */
    public int lastSelectedRenewPackagePosition = -1, packageHistoryPageNum = 0;
    private final PackagesCall packagesCalls = new ApiManager().getPackagesCalls(true);
    private UserCalls userCalls = new ApiManager().getUserCalls(true);

    public LiveData<IViewState<ConsumedPakageResponseModel>> getConsumedMinutesResponse() {
        return consumedMinutesResponse;
    }

    public SingleLiveEvent<IViewState<FreezeAccountResponseModel>> getFreezeAccountResponse() {
        return freezeAccountResponse;
    }

    public SingleLiveEvent<IViewState<FreezeAccountResponseModel>> getUnFreezeAccountResponse() {
        return unFreezeAccountResponse;
    }

    public SingleLiveEvent<IViewState<CurrentPakageResponseModel>> getPackagesHistoryObserver() {
        return packagesHistoryObserver;
    }

    public SingleLiveEvent<IViewState<BaseResponse>> getChangePackageRenewableStatusObserver() {
        return changePackageRenewableStatusObserver;
    }

    public void getConsumedMin() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Reads the id from the stored user, so a user must be saved in AccountPreference first.
        hashMap.put("studentId",AccountPreference.getUser().getId());
        executeCall(packagesCalls.getDuration(hashMap), consumedMinutesResponse);
    }

    public void freezeAccount() {
        executeCall(userCalls.freezeAccount(), freezeAccountResponse);
    }

    public void unFrezeeAccount() {
        executeCall(userCalls.unFreezeAccount(), unFreezeAccountResponse);
    }

    public void getCurrentPackage() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Sends the current page number as an Integer; calling again without changing it repeats
        // the same page.
        hashMap.put("pageIndex", packageHistoryPageNum);
        executeCall(packagesCalls.getAllHistoryPackages(hashMap), packagesHistoryObserver);
    }


    /**
     * Sets the renewable flag of the package with the given id; the result goes to
     * changePackageRenewableStatusObserver.
     */
    public void changePackageRenewableStatus(String id, boolean isRenewable) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("isRenewable", isRenewable);
        body.put("id", id);
        executeCall(packagesCalls.changePackageRenewableStatus(body), changePackageRenewableStatusObserver);
    }
}
