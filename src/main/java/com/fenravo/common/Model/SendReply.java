package com.fenravo.common.Model;

/**
 * Ticket replies and their senders.
 */
public class SendReply {

    public static class Reply {
        private Sender sender;
        private String content;
        /**
         * UTC ISO string.
         */
        private String date;

        public Sender getSender() {
            return sender;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }
    }

    public static class Sender {
        private String fullName;
        private String avatarUrl;

        public String getFullName() {
            return fullName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
