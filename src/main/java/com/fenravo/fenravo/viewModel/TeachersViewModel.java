/*
 * Holds the selected teacher and the teacher filter lists, and sends requests to fetch, reorder
 * and toggle favorite teachers, to subscribe to notifications and to check whether a call can be
 * made. Each request reports on its own event, except that reordering reuses teachersResponse.
 * changeFavoriteStatus and addToNotificationList act on the teacher set through setTeacher.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.BaseResponse;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiCalls.TeacherCalls;
import com.fenravo.fenravo.API.ApiCalls.UserCalls;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.TeachersResponse;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Model.canMakeCallResponse;
import com.fenravo.fenravo.StudentApp;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Perference;

import java.util.ArrayList;
import java.util.HashMap;

public class TeachersViewModel extends StudentViewModel {
    User teacher;
    UserCalls userCalls = new ApiManager().getUserCalls(true);
    TeacherCalls teacherCalls = new ApiManager().getTeacherCalls(true);

    public ArrayList<String> selectedTeacherNationalitiesList = new ArrayList<>();
    public ArrayList<String> selectedLanguagesList = new ArrayList<>();
    public ArrayList<String> selectedEjazatList = new ArrayList<>();
    public ArrayList<String> selectedStatusList = new ArrayList<>();

    public ArrayList<User> teachersList = new ArrayList<>();
    SingleLiveEvent<IViewState<TeachersResponse>> subscribedObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<TeachersResponse>> teachersResponse = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<BaseResponse>> changeTeacherFavStatusObserver = new SingleLiveEvent<>();
    SingleLiveEvent<IViewState<BaseResponse>> changeTeacherSubscribeStatusObserver
            = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<BaseResponse>> getChangeTeacherSubscribeStatusObserver() {
        return changeTeacherSubscribeStatusObserver;
    }

    public SingleLiveEvent<IViewState<BaseResponse>> getChangeTeacherFavStatusObserver() {
        return changeTeacherFavStatusObserver;
    }

    public SingleLiveEvent<IViewState<TeachersResponse>> getSubscribedObserver() {
        return subscribedObserver;
    }

    public SingleLiveEvent<IViewState<TeachersResponse>> getTeachersResponse() {
        return teachersResponse;
    }

    public User getTeacher() {
        return teacher;
    }

    public void setTeacher(User teacher) {
        this.teacher = teacher;
    }

    /**
     * Assigns new lists instead of clearing the old ones, so references taken earlier keep their
     * old contents. teachersList is emptied here too.
     */
    public void resetFilters() {
        selectedTeacherNationalitiesList = new ArrayList<>();
        selectedLanguagesList = new ArrayList<>();
        selectedEjazatList = new ArrayList<>();
        selectedStatusList = new ArrayList<>();
        teachersList = new ArrayList<>();

    }

    /**
     * True if any of the four filter lists has at least one entry; teachersList is not checked.
     */
    public boolean isFilteredData() {
        return selectedEjazatList.size() > 0 || selectedLanguagesList.size() > 0
                || selectedStatusList.size() > 0 || selectedTeacherNationalitiesList.size() > 0;
    }

    public void getFavoritesTeachersRequest() {
        executeCall(teacherCalls.getSubscribedTeacher(), subscribedObserver);
    }

    /**
     * The index is sent as a string, so 3 becomes "3". The response goes to teachersResponse, not
     * subscribedObserver.
     */
    public void orderFavListRequest(User teacher, int index) {

        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("teacherId", teacher.getId());
        inputs.put("index", index + "");
        inputs.put("lang", Perference.getLang(StudentApp.getInstance().getApplicationContext()));
        executeCall(userCalls.orderListFav2(inputs), teachersResponse);


    }

    /**
     * Does nothing when no teacher is set. It sends delete when isFav is true and add otherwise,
     * but does not change the teacher's flag, so repeated calls send the same request until that
     * flag is updated elsewhere.
     */
    public void changeFavoriteStatus() {
        if (teacher == null) return;
        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("teacherId", teacher.getId());
        inputs.put("lang", Perference.getLang(StudentApp.getInstance().getApplicationContext()));

        if (teacher.isFav()) {
            executeCall(teacherCalls.deleteFromFavorites(inputs), changeTeacherFavStatusObserver);
        } else {
            executeCall(teacherCalls.addToFavorites(inputs), changeTeacherFavStatusObserver);
        }


    }

    /**
     * Reads teacher with no null check, so setTeacher must be called first. The student id comes
     * from AccountPreference at call time.
     */
    public void addToNotificationList(boolean isSubscribe) {
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("sid", AccountPreference.getUser().getId());
        inputs.put("teacherId", teacher.getId());
        inputs.put("lang", Perference.getLang(StudentApp.getInstance().getApplicationContext()));
        inputs.put("isSubscribed", isSubscribe);

        executeCall(teacherCalls.addToNotify(inputs), changeTeacherSubscribeStatusObserver);

    }
    private final SingleLiveEvent<IViewState<canMakeCallResponse>> canMakeCallObserver =
            new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<canMakeCallResponse>> getCanMakeCallObserver() {
        return canMakeCallObserver;
    }
    /**
     * Builds a new ApiManager for this request instead of using the userCalls field.
     */
    public void canMakeCall(String teacherId) {
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("teacherId", teacherId);

        executeCall(new ApiManager().getUserCalls(true).canMakeCall(inputs), canMakeCallObserver);
    }
}
