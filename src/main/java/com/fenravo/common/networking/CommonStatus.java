package com.fenravo.common.networking;

public enum CommonStatus {
    LOADING, SUCCESS, ERROR
}
