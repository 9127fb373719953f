package com.fenravo.common.Model;

/**
 * Body of POST get-notifications.
 */
public class ResponseNotificationModel extends BaseResponse {
}
