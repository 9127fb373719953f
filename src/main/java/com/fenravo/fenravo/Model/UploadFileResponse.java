package com.fenravo.fenravo.Model;

/**
 * A signed upload address: the file is PUT to uploadURL and is then readable at fileUrl.
 */
public class UploadFileResponse {

    private int statusCode;
    private String message;
    private String fileUrl;
    private String uploadURL;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUploadURL() {
        return uploadURL;
    }
}
