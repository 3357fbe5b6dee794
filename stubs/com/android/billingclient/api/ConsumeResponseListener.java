// Stand-in for Google Play Billing's ConsumeResponseListener: the result of consumeAsync and the token consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
