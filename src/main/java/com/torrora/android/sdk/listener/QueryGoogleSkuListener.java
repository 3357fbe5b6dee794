package com.torrora.android.sdk.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the SKU details that GooglePlayHelper.querySkuDetails found; an empty list on failure.
 */
public interface QueryGoogleSkuListener {
    void onResult(List<SkuDetails> skuDetailsList);
}
