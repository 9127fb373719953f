package com.fenravo.common.utils;

/**
 * Process-wide call flag. It keeps a second call screen from being opened while one is running.
 */
public class CallStatus {
    public static CALL_STATUS userCallStatus = CALL_STATUS.IDLE;

    public enum CALL_STATUS {
        IDLE, IN_CALL
    }
}
