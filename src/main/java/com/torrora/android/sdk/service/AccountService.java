package com.torrora.android.sdk.service;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * Holds the signed-in account for the rest of the SDK.
 */
public class AccountService {
    private static final AccountService INSTANCE = new AccountService();
    private final UserManager userManager = new UserManager();

    public static AccountService getInstance() {
        return INSTANCE;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        private volatile QGUserData userData;

        /**
         * Null when nobody is signed in.
         */
        public QGUserData getUserData() {
            return userData;
        }

        public void setUserData(QGUserData userData) {
            this.userData = userData;
        }
    }
}
