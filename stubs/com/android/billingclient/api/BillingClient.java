// Stand-in for Google Play Billing's BillingClient: a local Play account that answers unpaid unless a test's own call says otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The Play account: owned purchases per sku type, shared by every client.
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();
    private static boolean available = true;
    private static boolean completeNext;
    private static int orderCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here; Play Billing binds to the Play Store service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in Play Billing, build throws unless pending purchases were
         * enabled this way.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No listener check here, unlike Play Billing, whose build throws when no
         * purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Answers once on the main looper and never calls onBillingServiceDisconnected, unlike Play
     * Billing, which reports a lost connection there.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final int code = isAvailable() ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        handler.post(() -> {
            ready = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(result(code));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers OK even before a connection is ready, unlike Play Billing, which returns
     * SERVICE_DISCONNECTED from a client that is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> owned = OWNED.get(skuType);
            return new Purchase.PurchasesResult(BillingResponseCode.OK,
                    owned == null ? new ArrayList<>() : new ArrayList<>(owned));
        }
    }

    /**
     * Every requested sku comes back as a product, with no store lookup; Play Billing returns
     * details only for products set up in the Play Console.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        handler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = acknowledge(params.getPurchaseToken());
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final int code = consume(params.getPurchaseToken());
        handler.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    /**
     * Shows no purchase screen and ignores the activity; unless completeNextPurchase was called,
     * the flow ends with USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (details == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final Purchase purchase = takeNextPurchase(details, params);
        handler.post(() -> {
            if (purchase == null) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Test hook: the next launchBillingFlow ends with a purchase of the flow's sku. */
    public static synchronized void completeNextPurchase() {
        completeNext = true;
    }

    /** Test hook: adds an owned purchase ("" order id and profile id for pre-registration). */
    public static synchronized Purchase addOwnedPurchase(String skuType, String sku, String orderId, String obfuscatedProfileId) {
        return addPurchase(skuType, sku, orderId, "", obfuscatedProfileId);
    }

    /** Test hook: when false, startConnection answers BILLING_UNAVAILABLE. */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** Test hook: empties the store and resets the flags. */
    public static synchronized void reset() {
        OWNED.clear();
        available = true;
        completeNext = false;
    }

    private static synchronized boolean isAvailable() {
        return available;
    }

    private static synchronized Purchase takeNextPurchase(SkuDetails details, BillingFlowParams params) {
        if (!completeNext) {
            return null;
        }
        completeNext = false;
        orderCount++;
        return addPurchase(details.getType(), details.getSku(), "GPA.0000-" + orderCount,
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
    }

    private static synchronized Purchase addPurchase(String skuType, String sku, String orderId,
                                                     String obfuscatedAccountId, String obfuscatedProfileId) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 1);
            json.put("acknowledged", false);
            json.put("autoRenewing", SkuType.SUBS.equals(skuType));
            json.put("obfuscatedAccountId", obfuscatedAccountId == null ? "" : obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId == null ? "" : obfuscatedProfileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(json.toString(), "");
        OWNED.computeIfAbsent(skuType, type -> new ArrayList<>()).add(purchase);
        return purchase;
    }

    private static synchronized int acknowledge(String token) {
        for (List<Purchase> owned : OWNED.values()) {
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (purchase.getPurchaseToken().equals(token)) {
                    try {
                        JSONObject json = new JSONObject(purchase.getOriginalJson());
                        json.put("acknowledged", true);
                        owned.set(i, new Purchase(json.toString(), ""));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    return BillingResponseCode.OK;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static synchronized int consume(String token) {
        for (List<Purchase> owned : OWNED.values()) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    return BillingResponseCode.OK;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }
}
