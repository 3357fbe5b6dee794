/*
 * Gets the FirebaseAnalytics instance once for the given context and forwards each named event
 * with its Bundle of parameters unchanged.
 */
package com.torrora.android.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the game's custom events to Firebase Analytics.
 */
public class FirebaseManager {
    private final FirebaseAnalytics analytics;

    public FirebaseManager(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logCustomEvent(String eventName, Bundle params) {
        analytics.logEvent(eventName, params);
    }
}
