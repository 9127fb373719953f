package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.UploadFileResponse;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Uploads a picked image in two steps: a signed upload address is asked for, then the file is
 * sent there. The screen keeps the file URL from the first step (setImageUrl) and uses it once the
 * upload has succeeded.
 */
public class UploadImageViewModel extends BaseViewModel {
    private final SingleLiveEvent<IViewState<UploadFileResponse>> getFileURLObserver = new SingleLiveEvent<>();
    private final SingleLiveEvent<IViewState<ResponseBody>> uploadFileURLObserver = new SingleLiveEvent<>();
    private File profileImage;
    private String imageUrl = "";

    public SingleLiveEvent<IViewState<UploadFileResponse>> getGetFileURLObserver() {
        return getFileURLObserver;
    }

    public SingleLiveEvent<IViewState<ResponseBody>> getUploadFileURLObserver() {
        return uploadFileURLObserver;
    }

    public File getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(File profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Never null: "" means no image has been uploaded.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    /**
     * Asks for an upload address for the picked image.
     */
    public void getSignedUploadURLRequest() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("fileName", profileImage.getName());
        body.put("contentType", "image/jpeg");
        executeCall(new ApiManager().getUploadFilesCalls(true).getSignedUploadURL(body), getFileURLObserver);
    }

    /**
     * Sends the picked image to the signed address. The address carries its own signature, so no
     * token is sent with it.
     */
    public void uploadImageFileRequest(String uploadURL) {
        RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), profileImage);
        executeCall(new ApiManager().getUploadFilesCalls(false).uploadFile(uploadURL, file), uploadFileURLObserver);
    }
}
