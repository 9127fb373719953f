/*
 * Loads the student's profile and sends profile edits as two separate requests, each reporting to
 * its own single-use observer, while the image upload is inherited from the parent view model.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.profile.StudentProfileModel;

import java.util.HashMap;

/**
 * The student's profile from the server and its update. The avatar upload comes from
 * UploadImageViewModel.
 */
public class EditProfileViewModel extends UploadImageViewModel {
    /**
     * Keeping a separate event per request means a save never fires the profile-load observer, and
     * the reverse holds too.
     */
    private final SingleLiveEvent<IViewState<StudentProfileModel>> getProfileObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ResponseModel>> editProfileObserver = new SingleLiveEvent<>();

    public SingleLiveEvent<IViewState<StudentProfileModel>> getGetProfileObserver() {
        return getProfileObserver;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getEditProfileObserver() {
        return editProfileObserver;
    }

    public void requestProfile() {
        executeCall(new ApiManager().getUserCalls(true).getProfile(), getProfileObserver);
    }

    /**
     * The body's keys and values come from the calling screen and are passed on unchanged.
     */
    public void requestUpdate(HashMap<String, String> body) {
        executeCall(new ApiManager().getUserCalls(true).editProfile(body), editProfileObserver);
    }
}
