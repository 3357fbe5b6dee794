/*
 * Callbacks for the stages of one Google Play payment, from billing setup through the SKU query
 * and purchase to consumption, with a separate failure method that carries a message for each
 * stage.
 */
package com.torrora.android.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * The steps of one Google Play payment, reported by GooglePlayHelper.
 */
public interface PaymentListener {
    void onSetupFinished();

    void onSetupFailed(String message);

    void onHistoryPurchase(Purchase purchase);

    void onSkuReady();

    void onQueryFailed(String message);

    void onPurchased(Purchase purchase, String sdkOrderId);

    void onPurchaseFinished(Purchase purchase);

    void onConsumeFailed(String message);

    void onConsumeHistoryFailed(String message);

    void onPayCancel();

    void onPayFailed(String message);
}
