package com.fenravo.fenravo.Model;

/**
 * upgradeAcceptanceDate stays null until the request is accepted. requestToUpgradeType is
 * ToDependentManager or ToStudent.
 */
public class UpgradeRequestModel {

    private int statusCode;
    private String message;
    private String upgradeAcceptanceDate;
    private String requestToUpgradeType;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUpgradeAcceptanceDate() {
        return upgradeAcceptanceDate;
    }

    public String getRequestToUpgradeType() {
        return requestToUpgradeType;
    }
}
