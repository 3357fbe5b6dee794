package com.torrora.android.sdk.model;

/**
 * The outcome of a login: 1 success, 2 cancel, 3 failure.
 */
public class QGUserHolder {
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILED = 3;

    private int stateCode;

    public QGUserHolder(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getStateCode() {
        return stateCode;
    }
}
