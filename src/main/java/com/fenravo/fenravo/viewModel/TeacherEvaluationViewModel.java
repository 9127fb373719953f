package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.LookupsResponseModel;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.UserCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.EvaluateTeacherResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.TeacherCategoriesResponse;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.Perference;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rating a teacher after a call: the like/dislike reasons, the rating itself, and then the
 * teacher's categories the student may confirm.
 */
public class TeacherEvaluationViewModel extends BaseViewModel {

    private final UserCalls userCalls = new ApiManager().getUserCalls(true);

    private final SingleLiveEvent<IViewState<LookupsResponseModel>> lookupsResponseObserver = new SingleLiveEvent<>();
    /**
     * Its last value is read again when the screen moves on, for the message the server asks to
     * show.
     */
    private final SingleLiveEvent<IViewState<EvaluateTeacherResponse>> rateObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<TeacherCategoriesResponse>> teacherCategoryListObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ResponseModel>> teacherCategoryObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<LookupsResponseModel>> getLookupsResponseObserver() {
        return lookupsResponseObserver;
    }

    public SingleLiveEvent<IViewState<EvaluateTeacherResponse>> getRateObserver() {
        return rateObserver;
    }

    public SingleLiveEvent<IViewState<TeacherCategoriesResponse>> getTeacherCategoryListObserver() {
        return teacherCategoryListObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getTeacherCategoryObserver() {
        return teacherCategoryObserver;
    }

    /**
     * All reasons of every rating level; the screen shows those of the chosen level.
     */
    public void getAllLikesLookups() {
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("lang", Perference.getLang(StudentApp.getInstance().getApplicationContext()));
        executeCall(userCalls.getLookups2(inputs), lookupsResponseObserver);
    }

    public void rateRequest(HashMap<String, Object> params) {
        executeCall(userCalls.rateTeacher(params), rateObserver);
    }

    public void getTeacherCategories(String teacherId) {
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("teacherId", teacherId);
        inputs.put("lang", Perference.getLang(StudentApp.getInstance().getApplicationContext()));
        executeCall(userCalls.getTeacherCategories(inputs), teacherCategoryListObserver);
    }

    /**
     * An empty list is sent as it is when the student skips the categories.
     */
    public void postSelectedCategories(ArrayList<String> categories, String teacherId) {
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("teacherId", teacherId);
        inputs.put("categories", categories);
        executeCall(userCalls.setTeacherCategories(inputs), teacherCategoryObserver);
    }
}
