/*
 * Backs the dependents screens. Each request method builds a parameter map from this view model's
 * fields and passes the backend call to the inherited executeCall, together with the
 * SingleLiveEvent the UI observes for that result. The selection state in selectedDependent and
 * isAllSelected is shared by the bulk delete and the balance lookup. The inherited pageNum pages
 * both the dependent list and the call logs. setNonFreePackages reads the result that
 * getCurrentPackages delivered, so it only adds entries once that result has arrived.
 * getDependentCallLogs needs setDependentModel to have been called first.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ChangeProgram.ChangeProgramModel;
import com.fenravo.fenravo.Model.ConsumedPakageResponseModel;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.Dependent;
import com.fenravo.fenravo.Model.DependentModelResponse;
import com.fenravo.fenravo.Model.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DependentsViewModel extends SessionsViewModel {
    private final SingleLiveEvent<IViewState<DependentModelResponse>> dependentResponseObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> consumedPackagesObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> balanceDependents = new SingleLiveEvent<>();

    /**
     * Bulk deletes report here, while deleteSingleDependent reports on the separate single-delete
     * event, so the UI can tell the two outcomes apart.
     */
    private final SingleLiveEvent<IViewState<ResponseModel>> deleteDependentsResponseObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<ResponseModel>> getSingleDeleteDependentsResponseObserver() {
        return singleDeleteDependentsResponseObserver;
    }

    private final SingleLiveEvent<IViewState<ResponseModel>> singleDeleteDependentsResponseObserver = new SingleLiveEvent<>();

    /**
     * Row position of the dependent being deleted alone, stored by deleteSingleDependent so the
     * single-delete result handler can find that row; -1 means none has been requested.
     */
    public int selectedDependentToDelete = -1;
    public int totalDependents = 0;
    public boolean loadMore = true;
    private Dependent dependent;
    public boolean isAllSelected = false;


    /**
     * Ids of the checked dependents; the HashSet drops duplicate ids, and the bulk delete and
     * balance calls send a list copy of it.
     */
    public Set<String> selectedDependent = new HashSet<>();
    /**
     * Filled only by setNonFreePackages, which appends; nothing in this class removes entries, so
     * each call adds another placeholder and another copy of the packages.
     */
    public final ArrayList<CurrentPackages> currentPackages = new ArrayList<>();
    SingleLiveEvent<IViewState<CurrentPakageResponseModel>> packagesObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<BaseResponse>> getAddBalanceObserver() {
        return addBalanceObserver;
    }

    SingleLiveEvent<IViewState<BaseResponse>> addBalanceObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<DependentModelResponse>> getDependentResponseObserver() {
        return dependentResponseObserver;
    }

    public SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> getConsumedPackagesObserver() {
        return consumedPackagesObserver;
    }

    public SingleLiveEvent<IViewState<ConsumedPakageResponseModel>> getBalanceDependents() {
        return balanceDependents;
    }

    public SingleLiveEvent<IViewState<CurrentPakageResponseModel>> getPackagesObserver() {
        return packagesObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getDeleteDependentsResponseObserver() {
        return deleteDependentsResponseObserver;
    }


    public Dependent getDependentModel() {
        return dependent;
    }

    public void setDependentModel(Dependent model) {
        this.dependent = model;
    }

    public void getCurrentPackages() {
        executeCall(new ApiManager().getPackagesCalls(true).getCurrentPackages(), packagesObserver);
    }
    public void loadDependents() {
        HashMap<String, Object> params = new HashMap<>();
        // pageIndex is sent as a string built from the inherited pageNum, while pageSize is sent
        // as the integer 20.
        params.put("pageIndex",""+pageNum);
        params.put("pageSize",20);

        executeCall(new ApiManager().getDependentCalls(true).getDependents(params), dependentResponseObserver);
    }

    SingleLiveEvent<IViewState<ChangeProgramModel>> changeProgramObserver = new SingleLiveEvent<>();
    public void getBalanceDependentManager() {
        executeCall(new ApiManager().getDependentCalls(true).getBalanceDependentManager(), consumedPackagesObserver);
    }
    public void deleteDependents(){

        HashMap<String, Object> inputs = new HashMap<>();
        // The set is copied into an ArrayList so the request carries an ordered list rather than
        // the set itself.
        inputs.put("ids", new ArrayList<String>(selectedDependent));
        inputs.put("isAllSelected",isAllSelected);
        executeCall(new ApiManager().getDependentCalls(true).deleteDependents(inputs), deleteDependentsResponseObserver);
    }

    /**
     * Stores the row position before the request goes out, so it is already available when the
     * single-delete result arrives.
     */
    public void deleteSingleDependent(String id_to_delete,int selectedDependentToDelete){
        this.selectedDependentToDelete = selectedDependentToDelete;
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id_to_delete);
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("ids", ids);
        // Forced to false so the request affects only the one id in the list, whatever the
        // screen's select-all state is.
        inputs.put("isAllSelected",false);
        executeCall(new ApiManager().getDependentCalls(true).deleteDependents(inputs), singleDeleteDependentsResponseObserver);
    }

    public void getBalanceDependent(){
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("ids", new ArrayList<String>(selectedDependent));
        inputs.put("isAllSelected",isAllSelected);
        executeCall(new ApiManager().getDependentCalls(true).getBalanceDependents(inputs), balanceDependents);
    }

    /**
     * Does nothing until the packages event holds data. Otherwise it appends a placeholder with id
     * "0", labelled with the given text, and then each package whose type is not exactly "Free".
     * Example: loaded items typed Free, Gold and Silver give [placeholder, Gold, Silver].
     */
    public void setNonFreePackages(String other_subscribers) {
        // placeholder entry with id "0", followed by every non-free package
        if(packagesObserver.getValue()!=null && packagesObserver.getValue().fetchData() !=null){
            CurrentPackages model = new CurrentPackages();
            model.setId("0");
            model.setPackageName(other_subscribers);
            currentPackages.add(model);
            for (CurrentPackages item:packagesObserver.getValue().fetchData().getItems()){
                if(!item.getType().equals("Free")){
                    currentPackages.add(item);
                }
            }
        }
    }
    public void addBalance(HashMap<String,Object> inputs){
        executeCall(new ApiManager().getDependentCalls(true).addBalance(inputs), addBalanceObserver);
    }

    public void getDependentCallLogs() {
        HashMap inputs = new HashMap<String, Object>();
        // dependent is dereferenced directly, so setDependentModel must have been called with a
        // non-null model before this method.
        inputs.put("studentId", dependent.getDependent().getId());
        inputs.put("pageIndex", pageNum);
        // getLogs is inherited from SessionsViewModel; this method only supplies the student id
        // and the current page.
        getLogs(inputs);
    }
    public void changeProgram(HashMap<String, Object> map){
       executeCall(new ApiManager().getDependentCalls(true).changeProgram(map),changeProgramObserver);
    }

    public SingleLiveEvent<IViewState<ChangeProgramModel>> getChangeProgramObserver() {
        return changeProgramObserver;
    }
}
