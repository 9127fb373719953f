/*
 * Builds paged school lookup requests filtered by name and education level, and publishes the
 * results to schoolsObserver. page and allDataLoaded are reset here only for a new search; callers
 * advance them while paging.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.SchoolsResponse;

import java.util.HashMap;

import timber.log.Timber;

public class SchoolsViewModel extends BaseViewModel {

    public SingleLiveEvent<IViewState<SchoolsResponse>> getSchoolsObserver() {
        return schoolsObserver;
    }

    public SingleLiveEvent<IViewState<SchoolsResponse>> schoolsObserver = new SingleLiveEvent<>();

    public int page = 0;
    public boolean isSearch = false;
    public Boolean allDataLoaded = false;


    public void getSchools(String name, String level, boolean isSearchReq) {
        this.isSearch = isSearchReq;

        // Once allDataLoaded is set, further paging calls return early. A search always restarts
        // at page 0 and clears the flag. For example, with allDataLoaded true, getSchools("a",
        // "x", false) sends nothing, while the same call with true sends page 0.
        if (allDataLoaded && !isSearchReq) return;
        if (isSearchReq) {
            page = 0;
            allDataLoaded = false;
        }
        HashMap<String, Object> inputs = new HashMap<>();

        inputs.put("name", name);
        inputs.put("educationLevel", level);
        inputs.put("pageIndex", page);
        inputs.put("pageSize", 20);
        Timber.v("inputs map " + inputs);

        executeCall(new ApiManager().getAuthenticationCalls(true, false).getSchools(inputs), schoolsObserver);

    }

}
