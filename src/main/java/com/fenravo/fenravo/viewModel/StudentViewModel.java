package com.fenravo.fenravo.viewModel;

import com.fenravo.common.Model.ResponseNotificationModel;
import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CommentsResponse;
import com.fenravo.fenravo.Model.PendingSessionsResponse;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.TeachersResponse;

import java.util.Map;

import retrofit2.Response;

/**
 * Student-side requests shared by the teacher screens: the pending call review, the teachers
 * list, the favourite teachers, a teacher's reviews and reporting a teacher.
 */
public class StudentViewModel extends BaseViewModel {

    private final SingleLiveEvent<IViewState<PendingSessionsResponse>> pendingCallsObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<Response<TeachersResponse>>> teachersListObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<Response<TeachersResponse>>> favoriteTeachersObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<CommentsResponse>> commentsObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<Response<ResponseModel>>> reportTeacherObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ResponseNotificationModel>> notificationsObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<PendingSessionsResponse>> getPendingCallsObserver() {
        return pendingCallsObserver;
    }

    public SingleLiveEvent<IViewState<Response<TeachersResponse>>> getTeachersListObserver() {
        return teachersListObserver;
    }

    public SingleLiveEvent<IViewState<Response<TeachersResponse>>> getFavoriteTeachersObserver() {
        return favoriteTeachersObserver;
    }

    public SingleLiveEvent<IViewState<CommentsResponse>> getCommentsObserver() {
        return commentsObserver;
    }

    public SingleLiveEvent<IViewState<Response<ResponseModel>>> getReportTeacherObserver() {
        return reportTeacherObserver;
    }

    public SingleLiveEvent<IViewState<ResponseNotificationModel>> getNotificationsObserver() {
        return notificationsObserver;
    }

    /**
     * The last call the student has not rated yet; its call is null when there is none.
     */
    public void getPendingCallReview() {
        executeCall(new ApiManager().getUserCalls(true).getPendingCallReview(), pendingCallsObserver);
    }

    /**
     * Teachers matching the search text and the filter lists in params.
     */
    public void getTeachersRequest(Map<String, Object> params) {
        executeCall(new ApiManager().getUserCalls(true).getTeachersList(params), teachersListObserver);
    }

    /**
     * The favourite teachers in the order the student gave them.
     */
    public void getFavoriteTeachersListRequest() {
        executeCall(new ApiManager().getUserCalls(true).getFavoritesTeachersList(), favoriteTeachersObserver);
    }

    /**
     * One page of the students' reviews of a teacher.
     */
    public void getCommentsRequest(Map<String, Object> params) {
        executeCall(new ApiManager().getUserCalls(true).getComments(params), commentsObserver);
    }

    public void reportTeacherRequest(Map<String, Object> params) {
        executeCall(new ApiManager().getUserCalls(true).reportTeacher(params), reportTeacherObserver);
    }

    /**
     * One page of the student's notifications; the server marks them read.
     */
    public void getNotifications(Map<String, Object> params) {
        executeCall(new ApiManager().getUserCalls(true).getNotifications(params), notificationsObserver);
    }
}
