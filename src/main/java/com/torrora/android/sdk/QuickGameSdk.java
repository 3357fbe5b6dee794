package com.torrora.android.sdk;

import android.content.Context;

import com.torrora.android.sdk.role.SdkConfig;

/**
 * What the SDK keeps from init and the current payment, for the SDK's other classes.
 */
public class QuickGameSdk {
    private static final QuickGameSdk INSTANCE = new QuickGameSdk();

    private Context context;
    private String productCode;
    private volatile SdkConfig config;
    private QuickGameManager.SDKCallback subscriptionListener;
    private QuickGameManager.QGPaymentCallback paymentCallback;

    public static QuickGameSdk getInstance() {
        return INSTANCE;
    }

    void init(Context context, String productCode, QuickGameManager.SDKCallback callback) {
        this.context = context.getApplicationContext();
        this.productCode = productCode;
        this.subscriptionListener = callback;
        this.config = null;
    }

    /**
     * The application context given to init.
     */
    public Context getContext() {
        return context;
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * Null until init has had the server's config.
     */
    public SdkConfig getConfig() {
        return config;
    }

    void setConfig(SdkConfig config) {
        this.config = config;
    }

    /**
     * The callback given to init; it also hears of Google Play subscriptions.
     */
    public QuickGameManager.SDKCallback getSubscriptionListener() {
        return subscriptionListener;
    }

    public QuickGameManager.QGPaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    void setPaymentCallback(QuickGameManager.QGPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }
}
