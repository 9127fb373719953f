/*
 * Loads a student's plans with status new or inProgress, ten per page, and flattens the latest
 * response into header and path rows for a selection dialog. submitSessionSelection then sends the
 * chosen path ids for a call, and its result goes to updateCallPlanPathObserver. The plan rows are
 * always built from whatever plansResponseObserver currently holds.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.Model.plan.PlanModel;
import com.fenravo.common.Model.plan.PlanPath;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.common.utils.Constants;
import com.fenravo.fenravo.API.ApiCalls.PlansCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.GetPlansResponse;
import com.fenravo.fenravo.Model.PlanAdapterItem;
import com.fenravo.fenravo.Model.PlanHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudentPlansDialogViewModel extends BaseViewModel {

    SingleLiveEvent<IViewState<GetPlansResponse>> plansResponseObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<BaseResponse>> updateCallPlanPathObserver = new SingleLiveEvent<>();
    PlansCalls plansCalls = new ApiManager().getPlansCalls(true);
    public int pageIndex = 0;

    public SingleLiveEvent<IViewState<BaseResponse>> getUpdateCallPlanPathObserver() {
        return updateCallPlanPathObserver;
    }

    public SingleLiveEvent<IViewState<GetPlansResponse>> getPlansResponseObserver() {
        return plansResponseObserver;
    }

    public void loadStudentPlans() {
        // The status filter limits the results to plans that are new or still in progress.
        ArrayList<String> stauses = new ArrayList<>();
        stauses.add("new");
        stauses.add("inProgress");
        Map<String, Object> inputs = new HashMap<>();
        inputs.put("pageIndex", pageIndex);
        inputs.put("pageSize", 10);
        inputs.put("statuses", stauses);

        executeCall(plansCalls.getPlans(inputs), plansResponseObserver);
    }


    /**
     * Same guard as the list builder in PlansViewModel: an empty list is returned when there is no
     * response, no data or no plans list. A plan with three paths gives one HEADER row followed by
     * three PATH rows.
     */
    public ArrayList<PlanAdapterItem> addStudentPlan() {
        if (plansResponseObserver.getValue() == null
                || plansResponseObserver.getValue().fetchData() == null
                || plansResponseObserver.getValue().fetchData().getPlans() == null)
            return new ArrayList<>();

        ArrayList<PlanAdapterItem> plans = new ArrayList<>();
        for (PlanModel planModel : plansResponseObserver.getValue().fetchData().getPlans()) {
            plans.add(new PlanAdapterItem(PlanAdapterItem.ItemType.HEADER, new PlanHeader(planModel.getPlanTitle(), planModel.getId())));
            if (planModel.getPaths() != null && !planModel.getPaths().isEmpty()) {
                for (PlanPath path : planModel.getPaths()) {
                    // The copy carries only the path id, the translated education path and the
                    // plan id. It has no surah, juz or progress text, which the dialog's rows do
                    // not need.
                    PlanPath planPath = new PlanPath();
                    planPath.setId(path.getId());
                    planPath.setTranslatedEducationPathID(Constants.EducationPath
                            .getTranslatedEducationPathID(path.getEducationPath()));

                    planPath.setPlanId(planModel.getId());
                    plans.add(new PlanAdapterItem(PlanAdapterItem.ItemType.PATH, planPath));
                }
            }
        }
        return plans;
    }

    /**
     * pathIds is placed in the input map as given; an empty list is sent unchanged.
     */
    public void submitSessionSelection(String sessionId, ArrayList<String> pathIds) {
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("callId", sessionId);
        inputs.put("pathIds", pathIds);
        executeCall(plansCalls.updateCallPlanPath(inputs), updateCallPlanPathObserver);
    }
}
