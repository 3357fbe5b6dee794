/*
 * An immutable account record: uid, name and token are fixed by the constructor and only read
 * afterwards, so a new sign-in means a new object.
 */
package com.torrora.android.sdk.bean;

/**
 * The signed-in SDK account.
 */
public class QGUserData {
    private String uid;
    private String userName;
    private String token;

    public QGUserData(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
