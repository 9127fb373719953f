package com.fenravo.fenravo.API.ApiCalls;

import com.fenravo.fenravo.Model.UploadFileResponse;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface UploadFilesCalls {

    /**
     * Asks for an address to upload one file to (fileName, contentType).
     */
    @POST("get-signed-upload-url")
    Single<UploadFileResponse> getSignedUploadURL(@Body Map<String, Object> body);

    /**
     * Sends the raw file to the uploadURL given by getSignedUploadURL.
     */
    @PUT
    Single<ResponseBody> uploadFile(@Url String uploadURL, @Body RequestBody file);
}
