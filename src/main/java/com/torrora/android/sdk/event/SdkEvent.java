package com.torrora.android.sdk.event;

/**
 * An event the SDK posts on its event bus, named by its action.
 */
public class SdkEvent {
    private final String action;

    public SdkEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
