package com.fenravo.common.Model;

import java.util.ArrayList;

/**
 * Body of POST get-notifications: one page of the student's notifications, newest first.
 */
public class ResponseNotificationModel extends BaseResponse {

    private ArrayList<NotificationItem> items;

    public ArrayList<NotificationItem> getItems() {
        return items;
    }

    public static class NotificationItem {
        private String title;
        private String body;
        private String createdAt;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
