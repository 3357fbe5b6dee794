/*
 * Wraps the Play Billing client in a single shared instance that connects, loads product details,
 * starts purchases, and then consumes or acknowledges them. initBilling and checkPreRegPurchases
 * connect and call queryPendingPurchases, which sends owned purchases to verifyPurchase on a
 * background thread. After a server check, in-app items go to consumeHistory and subscriptions to
 * acknowledgePurchase. Live purchase results arrive in onPurchasesUpdated and go to the
 * PaymentListener. The instance shares billingClient, the skuDetailsMap cache that queryPurchases
 * fills and launchPurchase reads, and the "quickOrder" preferences that reportPaySuccess reads and
 * the consume callbacks clear.
 */
package com.torrora.android.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torrora.android.sdk.QuickGameSdk;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.event.SdkEvent;
import com.torrora.android.sdk.http.ApiRequests;
import com.torrora.android.sdk.http.RequestParams;
import com.torrora.android.sdk.listener.QueryGoogleSkuListener;
import com.torrora.android.sdk.report.DataReport;
import com.torrora.android.sdk.role.SdkConfig;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Every builder in this class registers this object as its purchases listener, so results of
 * launchBillingFlow always come back through onPurchasesUpdated.
 */
public class GooglePlayHelper implements PurchasesUpdatedListener {
    /**
     * There is a single listener slot, replaced by setListener. Every callback path checks it for
     * null, so with no listener set those events are dropped.
     */
    public PaymentListener listener = null;
    /**
     * Built lazily by whichever of initBilling, startSetup, checkPreRegPurchases or
     * querySkuDetails runs first. Later calls reuse it but still call startConnection again.
     * queryPurchases, launchPurchase and the consume methods assume it already exists and is
     * connected.
     */
    public BillingClient billingClient = null;
    /**
     * Keyed by SKU. Only the queryPurchases callback fills it, and launchPurchase reads it, so a
     * product must be queried before it can be bought.
     */
    public Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * These preference fields are reassigned on each use by the consume callbacks and
     * reportPaySuccess; they hold no state between calls.
     */
    public SharedPreferences orderPrefs;
    public SharedPreferences.Editor orderPrefsEditor;

    /**
     * Refreshed from the SDK config in initBilling and checkPreRegPurchases. If the config is
     * null, it keeps its previous value, false at first. It selects the signature string that
     * queryPendingPurchases sends for in-app purchases.
     */
    public boolean singlePlayer;

    public static GooglePlayHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The holder idiom creates INSTANCE when the holder class is first initialized, and the JVM
     * makes that initialization happen once across threads.
     */
    public static class SingletonHolder {
        public static GooglePlayHelper getInstance() {
            return INSTANCE;
        }

        public static final GooglePlayHelper INSTANCE = new GooglePlayHelper();
    }

    /**
     *  启动下载购买结果地监听
     */
    public void initBilling(Activity activity) {
        Log.i("QGGPHelper","initBilling");
        // The config may be null this early; then singlePlayer is left unchanged rather than
        // reset.
        SdkConfig config = QuickGameSdk.getInstance().getConfig();
        if (config != null) {
            singlePlayer = config.getGameSetting().isSinglePlayer();
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }

        // Connection is asynchronous, and the result arrives in the listener below. On success the
        // only follow-up is queryPendingPurchases(false), which restores unfinished purchases
        // without the pre-registration filter. A disconnect is only logged; nothing here
        // reconnects.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QGLog.d("QGGPHelper","The BillingClient is ready");
                    GooglePlayHelper.this.queryPendingPurchases(false);
                } else {
                    QGLog.e("QGGPHelper","The BillingClient Setup failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e("QGGPHelper","onBillingServiceDisconnected");
            }
        });

    }

    /**
     * 请求商品信息
     *
     * @param productId 商品id
     */
    public void queryPurchases(final String productId, final String productType) {
        // Any productType other than the subscription type is treated as in-app, including unknown
        // strings. productType must not be null, because equals is called on it.
        boolean isInApp = !productType.equals(BillingClient.SkuType.SUBS);
        Log.d("QGGPHelper", "queryPurchases & productId:" + productId + " & inApp:" + isInApp);

        // This is the synchronous cached-purchase query, so the client must already be connected.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);
        // For in-app products, an owned purchase that is still unconsumed takes priority. The
        // first non-null one is reported through onHistoryPurchase and the method returns without
        // loading any SKU, so a new purchase is blocked until that item is consumed.
        if (isInApp) {
            if (purchasesResult.getPurchasesList() != null && !purchasesResult.getPurchasesList().isEmpty()) {
                Log.d("QGGPHelper", "history purchasesList is not null");
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    if (purchase != null) {
                        if (listener != null) {
                            listener.onHistoryPurchase(purchase);
                        }
                        QGLog.d("QGGPHelper", "history purchase originalJson: " + purchase.getOriginalJson() + " & sku: " + purchase.getSku());
                        return;
                    }
                }
            }
        }
        // On a cache hit, onSkuReady fires synchronously, before this method returns. On a miss it
        // fires later from the async callback.
        if (skuDetailsMap.get(productId) != null
                && productId.equals(skuDetailsMap.get(productId).getSku())) {
            QGLog.d("QGGPHelper", "querySku already exist");
            if (listener != null) {
                listener.onSkuReady();
            }
            return;
        }

        // Only the one requested product is queried, so the cache grows one SKU per call.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("QGGPHelper", "querySku result code: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // onSkuReady fires once for each returned SkuDetails, and with a one-item request
                // that is once. Each entry is cached before the listener runs, so launchPurchase
                // can use it right away.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        if (listener != null) {
                            listener.onSkuReady();
                        }
                        QGLog.d("QGGPHelper", skuDetails.toString());
                    }
                } else { // 查询失败
                    // An OK code with an empty or null list means the store did not recognise the
                    // product id. Both that case and any error code end in onQueryFailed; only the
                    // messages logged here differ.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.e("QGGPHelper", "query failed, check the goodsId[" + productId + "] in google play");
                    } else if (BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE == billingResult.getResponseCode()) {
                        Log.e("QGGPHelper", "query failed, check your network");
                    }
                    if (listener != null) {
                        listener.onQueryFailed("query failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                }
            }
        });
    }

    /**
     * Used for subscriptions after server verification. Acknowledging keeps the purchase without
     * consuming it, unlike consumeHistory.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        Log.d("QGGPHelper", "ackPurchase PurchaseState=" + purchase.getPurchaseState() + ", isAcknowledged=" + purchase.isAcknowledged());
        // The params are built even when the purchase is already acknowledged and the call below
        // is skipped.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Only an unacknowledged purchase needs the async round trip. On success the
        // PaymentListener and the SDK subscription listener are both told, the latter with
        // acknowledged set to true.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("QGGPHelper", "ackPurchase success");
                        if (listener != null) {
                            listener.onPurchaseFinished(purchase);
                        }
                        if (QuickGameSdk.getInstance().getSubscriptionListener() != null) {
                            QuickGameSdk.getInstance().getSubscriptionListener().onGooglePlaySub(purchase.getSku(), purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                    purchase.isAutoRenewing(), true);
                        }
                    } else {
                        Log.d("QGGPHelper", "ackPurchase failed");
                        if (listener != null) {
                            // The code and message are joined without a separator; for example,
                            // code 6 with message "Error" becomes "6Error".
                            listener.onConsumeFailed(billingResult.getResponseCode() + billingResult.getDebugMessage());
                        }
                    }
                }
            });
        } else {
            // Already acknowledged: both listeners are notified synchronously, with the same
            // arguments the success path would give.
            Log.d("QGGPHelper", "ackPurchase isAcknowledged");
            if (listener != null) {
                listener.onPurchaseFinished(purchase);
            }
            if (QuickGameSdk.getInstance().getSubscriptionListener() != null) {
                QuickGameSdk.getInstance().getSubscriptionListener().onGooglePlaySub(purchase.getSku(), purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                        purchase.isAutoRenewing(), purchase.isAcknowledged());
            }
        }
    }

    /**
     * Unlike initBilling, a successful connection here only calls onSetupFinished and restores no
     * pending purchases. A later disconnect is reported as onSetupFailed with an empty message.
     */
    public void startSetup(final Activity activity) {
        QGLog.i("QGGPHelper","startSetup");
        if (billingClient == null) {
            // The client is built with the Activity itself as its context, while the other entry
            // points use the application context or the given context. Which one it keeps depends
            // on which method runs first.
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QGLog.d("QGGPHelper","SetupFinished The BillingClient is ready");
                    if (listener != null) {
                        listener.onSetupFinished();
                    }
                } else {
                    QGLog.e("QGGPHelper","The BillingClient Setup failed " + billingResult.getDebugMessage());
                    if (listener != null) {
                        // Message format is "code" followed by the number and then the debug text,
                        // for example "code3" plus the message.
                        listener.onSetupFailed("code" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (listener != null) {
                    listener.onSetupFailed("");
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        QGLog.d("QGGPHelper","onPurchasesUpdated responseCode:" + billingResult.getResponseCode());
        if ( listener== null ) {
            return;
        }
        // OK with a null list does not match here and falls to the last branch, which reports
        // onPayFailed with "code:0".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            QGLog.d("QGGPHelper","purchases success");
            for (Purchase purchase : purchases) {
                QGLog.d("QGGPHelper","purchase: " + purchase.toString());
                QGLog.d("QGGPHelper","orderNum: " + purchase.getAccountIdentifiers().getObfuscatedProfileId());
                if (listener != null) {
                    listener.onPurchased(purchase, purchase.getAccountIdentifiers().getObfuscatedProfileId());
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            QGLog.d("QGGPHelper","user pay cancel");
            if ( listener==null){
                return;
            }
            listener.onPayCancel();
        } else {
            String errorMsg = "code:" + billingResult.getResponseCode();
            QGLog.d("QGGPHelper","user pay failed:" + errorMsg);

            if ( listener==null){
                return;
            }

            listener.onPayFailed(errorMsg);
        }
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    public void launchPurchase(Activity activity, String productId, String sdkOrderId) {

        QGUserData user = AccountService.getInstance().getUserManager().getUserData();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(this.skuDetailsMap.get(productId))
                .setObfuscatedAccountId(user.getUid())
                .setObfuscatedProfileId(sdkOrderId)
                .build();

        // A failure to open the flow shows only a toast and calls no listener. A flow that does
        // open reports its outcome through onPurchasesUpdated.
        BillingResult responseMsg = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (responseMsg.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(activity, "Payment failed:" + responseMsg.getResponseCode() + " messge:" + responseMsg.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Current purchases use the same consume path as pre-registration rewards: on success
     * onPurchaseFinished is called, and no pay-success report is made here.
     */
    public void consumeCurrent(final Purchase purchase) {
        QGLog.d("QGGPHelper", "consumeCurrentAsync");
        handlePurchase(purchase);
    }


    /**
     * Consumes a purchase restored by verifyPurchase. On success it reports the payment from the
     * saved order data instead of calling onPurchaseFinished.
     */
    public void consumeHistory(final Purchase purchase) {
        QGLog.d("QGGPHelper", "consumeHistoryAsync");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QGLog.d("QGGPHelper", "consume history success");
                    // The report must run before the preferences below are cleared, because
                    // reportPaySuccess reads its order fields from them; in the other order every
                    // field would be sent as an empty string.
                    GooglePlayHelper.this.reportPaySuccess();

                    // clear removes every key in "quickOrder", not only this order's, and apply
                    // writes in the background.
                    orderPrefs = QuickGameSdk.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                    orderPrefsEditor = orderPrefs.edit();
                    orderPrefsEditor.clear();
                    orderPrefsEditor.apply();
                } else {
                    QGLog.e("QGGPHelper", "consume history fail && msg: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onConsumeHistoryFailed(billingResult.getResponseCode() + billingResult.getDebugMessage());
                    }
                }
            }
        };
        this.billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }


    /**
     * Consumes the purchase asynchronously. On success it clears "quickOrder" with a blocking
     * commit before calling onPurchaseFinished, so the listener sees the cleared data. On failure
     * only the debug message is passed, without the response code that consumeHistory includes.
     */
    public final void handlePurchase(final Purchase purchase) {
        Log.d("QGGPHelper", "handlePurchase");
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QGLog.d("QGGPHelper", "consume success");
                    orderPrefs = QuickGameSdk.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
                    orderPrefsEditor = orderPrefs.edit();
                    orderPrefsEditor.clear();
                    orderPrefsEditor.commit();
                    if (listener != null) {
                        listener.onPurchaseFinished(purchase);
                    }
                } else {
                    QGLog.e("QGGPHelper", "consume fail && msg: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onConsumeFailed(billingResult.getDebugMessage());
                    }
                }
            }
        };
        this.billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Reads the order snapshot saved under "quickOrder" by other SDK code, and any missing key
     * becomes an empty string. The analytics report has its own try so that an exception there
     * still lets the payment callback fire.
     */
    public final void reportPaySuccess() {
        try {
            orderPrefs = QuickGameSdk.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE);
            String quickNum = orderPrefs.getString("quickNum", "");
            String amount = orderPrefs.getString("amount", "");
            String productOrderId = orderPrefs.getString("productOrderId", "");
            String sku = orderPrefs.getString("sku", "");
            String orderSubject = orderPrefs.getString("orderSubject", "");
            String suggestCurrency = orderPrefs.getString("suggestCurrency", "");
            String extrasParams = orderPrefs.getString("extrasParams", "");

            String roleId = orderPrefs.getString("roleId", "");
            String roleName = orderPrefs.getString("roleName", "");
            String roleLevel = orderPrefs.getString("roleLevel", "");
            String serverId = orderPrefs.getString("serverId", "");
            String serverName = orderPrefs.getString("serverName", "");
            try {
                DataReport.paySuccess(amount, productOrderId, sku, orderSubject, suggestCurrency, roleId,
                        roleName, roleLevel, serverId, serverName, null,
                        null);
            } catch (Exception e) {
                Log.e("QGGPHelper", "DataEventReport paySuccess Exception: " + e.getMessage());
                e.printStackTrace();
            }

            if (QuickGameSdk.getInstance().getPaymentCallback() != null) {
                // The game callback gets the product order id, the SDK number, the SKU and the
                // extra params as they were saved.
                QuickGameSdk.getInstance().getPaymentCallback().onPaySuccess(productOrderId, quickNum, sku, extrasParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查预注册订单
     *
     * @param activity Activity
     */
    public void checkPreRegPurchases(Activity activity) {
        // Same steps as initBilling, except that a successful connection calls
        // queryPendingPurchases(true), so only pre-registration rewards are taken from the in-app
        // list.
        Log.i("QGGPHelper", "checkPreRegPurchases");
        SdkConfig config = QuickGameSdk.getInstance().getConfig();
        if (config != null) {
            singlePlayer = config.getGameSetting().isSinglePlayer();
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QGLog.d("QGGPHelper", "The BillingClient is ready");
                    GooglePlayHelper.this.queryPendingPurchases(true);
                } else {
                    QGLog.e("QGGPHelper", "The BillingClient setup failed" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e("QGGPHelper", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Does nothing if the client is missing or not ready. In-app purchases are read without
     * checking the response code; subscriptions are processed only when the code is OK.
     */
    public final void queryPendingPurchases(boolean isPreReg) {
        Log.d("QGGPHelper", "queryPendingPurchases checkPreReg " + isPreReg);
        if (billingClient != null) {
            if (billingClient.isReady()) {
                Log.d("QGGPHelper", "The BillingClient is ready");
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                if (purchasesResult.getPurchasesList() != null) {

                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        String sdkOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        String goodsId = purchase.getSku();
                        QGLog.d("QGGPHelper", "history sdkOrderId: " + sdkOrderId + " & goods id: " + goodsId);
                        if (isPreReg && TextUtils.isEmpty(purchase.getOrderId())
                                && TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                            Log.d("QGGPHelper", "is preReg order " + purchase + " && sku: " + goodsId);
                            // The consume runs asynchronously. The flag and the event are set
                            // right away, without waiting for the consume result.
                            handlePurchase(purchase);
                            SharedPreferences preferences = QuickGameSdk.getInstance().getContext()
                                    .getSharedPreferences("preRegistration", Context.MODE_PRIVATE);
                            preferences.edit().putBoolean("preRegistration", true).apply();
                            EventBus.getDefault().post(new SdkEvent("EventBus.preRegister"));
                        } else if ( !isPreReg ){
                            // The signature string chosen depends on singlePlayer; subscriptions
                            // below always use the subscription signature, whichever mode is
                            // active.
                            verifyPurchase(purchase, singlePlayer ?
                                    "SINGLEPLAYERGAME-V3" : "SIGNATURE-V3");
                        }
                    }
                }

                // subs
                Purchase.PurchasesResult subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (subsResult.getPurchasesList() != null) {
                        for (Purchase purchase : subsResult.getPurchasesList()) {
                            QGLog.d("QGGPHelper", "history subs purchase: " + purchase.toString());
                            verifyPurchase(purchase, "SUBSCRIPTIONS-V3");
                        }
                    }
                }

            }
        }
    }

    /**
     * Requires a logged-in user, and otherwise only logs. Each call starts its own thread because
     * verifyGooglePlayOrder is a blocking network request. If the response lacks result true or
     * its message lacks "AsyRequestSuccess", the purchase is only logged and left unconsumed, so a
     * later queryPendingPurchases finds it again.
     */
    public final void verifyPurchase(Purchase purchase, String signature) {
        Log.d("QGGPHelper", "resumeQuery verifyGooglePlay");
        if (AccountService.getInstance().getUserManager() != null && AccountService.getInstance().getUserManager().getUserData() != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> signParams = new HashMap<>();
                        signParams.put("signature", signature);
                        // The server receives the purchase JSON with developerPayload filled in,
                        // together with the order number taken from the same profile id.
                        signParams.put("purchaseData", addDeveloperPayload(purchase.getOriginalJson()));
                        signParams.put("orderNum", purchase.getAccountIdentifiers().getObfuscatedProfileId());

                        JSONObject resObj = ApiRequests.verifyGooglePlayOrder(RequestParams.buildSignedParamsWithToken(QuickGameSdk.getInstance().getContext().getApplicationContext(), signParams));
                        if (resObj.has("result") && resObj.getBoolean("result")) {
                            try {
                                JSONObject dataObj = resObj.getJSONObject("data");
                                String msg = dataObj.getString("message");
                                if (msg.contains("AsyRequestSuccess")) {
                                    // Comparing the signature is how a subscription is told apart
                                    // from an in-app item here: subscriptions are acknowledged and
                                    // all others are consumed.
                                    if ("SUBSCRIPTIONS-V3".equals(signature)) {
                                        QGLog.d("QGGPHelper", "verify history subs");
                                        acknowledgePurchase(purchase);
                                    } else {
                                        consumeHistory(purchase);
                                    }
                                } else {
                                    QGLog.e("QGGPHelper", "verify history order fail, msg:" + resObj.toString());
                                }
                            } catch (Exception e) {
                                QGLog.e("QGGPHelper", "verify history google play order Exception." + e.getMessage());
                            }
                        } else {
                            QGLog.e("QGGPHelper", "verify history google play order Exception." + resObj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        } else {
            Log.d("QGGPHelper", "resumeQuery verifyGooglePlay user no login");
        }
    }

    /**
     * 将 "obfuscatedProfileId" 的值写入 "developerPayload"，解析失败时返回原始 JSON
     */
    public static String addDeveloperPayload(String originalJson) {
        String res;
        try {
            JSONObject orderObj = new JSONObject(originalJson);
            orderObj.put("developerPayload", orderObj.getString("obfuscatedProfileId"));
            res = orderObj.toString();
        } catch (Exception e) {
            Log.e("QGGPHelper", "addDeveloperPayload exception " + e.getMessage());
            res = originalJson;
        }
        return res;
    }

    /**
     * 请求商品信息
     *
     * @param context       上下文
     * @param skus          商品列表
     * @param skuListener 商品详情返回回调
     */
    public void querySkuDetails(Context context, final List<String> skus, final QueryGoogleSkuListener skuListener) {
        // Results go only to skuListener and are never stored in skuDetailsMap, so this does not
        // prepare launchPurchase. The query type is always in-app.
        if (this.billingClient == null) {
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            QGLog.d("QGGPHelper","querySkuDetail result code:" + billingResult.getResponseCode());
                            // Every failure path, including an OK code with a null list, a failed
                            // setup or a disconnect, reports an empty list instead of an error, so
                            // callers cannot tell failure from no matches.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                if (skuListener != null) {
                                    skuListener.onResult(skuDetailsList);
                                }
                            } else {
                                if (skuListener != null) {
                                    skuListener.onResult(new ArrayList<SkuDetails>());
                                }
                            }
                        }
                    });
                } else {
                    if (skuListener != null) {
                        skuListener.onResult(new ArrayList<SkuDetails>());
                    }
                    QGLog.e("QGGPHelper","querySkuDetail The BillingClient setup failed" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                QGLog.e("QGGPHelper"," querySkuDetail BillingServiceDisconnected");
                if (skuListener != null) {
                    skuListener.onResult(new ArrayList<SkuDetails>());
                }
            }
        });
    }

}
