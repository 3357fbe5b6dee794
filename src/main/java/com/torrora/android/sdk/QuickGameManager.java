/*
 * A single shared facade through which the game reaches the SDK. init, login, pay and
 * submitRoleInfo do their network work on new threads, and init, login and pay hand results back
 * on the main looper. init must come first: it registers the SDKCallback that login and logout
 * later fetch from QuickGameSdk, and stores the server config that signature reads. login stores
 * the user in AccountService, which enterUserCenter and pay check. pay chains order creation on
 * the SDK server, a Google Play purchase driven through a GooglePlayHelper listener, server
 * verification, and consuming or acknowledging the purchase.
 */
package com.torrora.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.billing.PaymentListener;
import com.torrora.android.sdk.firebase.FirebaseManager;
import com.torrora.android.sdk.http.ApiRequests;
import com.torrora.android.sdk.http.RequestParams;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.report.DataReport;
import com.torrora.android.sdk.role.RoleInfoReporter;
import com.torrora.android.sdk.role.SdkConfig;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.utils.DeviceInfo;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's facade: init, the visitor login, the user center, role reports, Google Play payments
 * and the event reports.
 */
public class QuickGameManager {
    private static final String TAG = "QuickGameManager";
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final QuickGameManager INSTANCE = new QuickGameManager();

    /**
     * The float button currently added, or null; closeFloatView clears it so at most one is shown.
     */
    private View floatView;

    public static QuickGameManager getInstance() {
        return INSTANCE;
    }

    public interface SDKCallback {
        void onInitFinished(boolean isSuccess);

        void onLoginFinished(QGUserData userData, QGUserHolder resultHolder);

        void onLogout();

        void onGooglePlaySub(String skuId, String purchaseToken, boolean isRealTime, boolean isAutoRenewing);
    }

    /**
     * orderId is always the game's productOrderId; chargeOrderId is the SDK order number, or ""
     * when no order was made.
     */
    public interface QGPaymentCallback {
        void onPaySuccess(String orderId, String chargeOrderId, String rawResult, String sign);

        void onPayFailed(String orderId, String chargeOrderId, String message);

        void onPayCancel(String orderId, String chargeOrderId, String message);
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * task.
     */
    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Fetches the product's config from the SDK server off the UI thread, starts AppsFlyer with
     * its dev key and reports the result to the callback on the UI thread.
     */
    public void init(Activity activity, String productCode, final SDKCallback callback) {
        // Only the application context reaches the background thread.
        final Context context = activity.getApplicationContext();
        // The callback is registered before the request, so it is in place for login and logout.
        QuickGameSdk.getInstance().init(context, productCode, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject res = ApiRequests.initSystem(RequestParams.buildSignedParams(context, null));
                // Success needs result true and a data object; a null reply from a failed request
                // counts as failure.
                final boolean success = res != null && res.optBoolean("result") && res.optJSONObject("data") != null;
                if (success) {
                    QuickGameSdk.getInstance().setConfig(new SdkConfig(res.optJSONObject("data")));
                } else {
                    QGLog.e(TAG, "init failed: " + res);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // AppsFlyer starts only on success, because its dev key comes from the
                            // config just stored; the cast relies on the application context being
                            // the Application.
                            AppsFlyerLib.getInstance().init(QuickGameSdk.getInstance().getConfig().getAfDevKey(), null, context);
                            AppsFlyerLib.getInstance().startTracking((Application) context);
                        }
                        // The callback is told on both outcomes.
                        callback.onInitFinished(success);
                    }
                });
            }
        }).start();
    }

    public void onCreate(Activity activity) {
        GooglePlayHelper.getInstance().checkPreRegPurchases(activity);
    }

    /**
     * Signs in with the device's visitor account, then recovers owned, unfinished purchases.
     */
    public void login(final Activity activity) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject res = ApiRequests.registerVisitor(RequestParams.buildSignedParams(context, null));
                // Any failure leaves user null, and setUserData(null) then also clears an earlier
                // login.
                JSONObject data = res != null && res.optBoolean("result") ? res.optJSONObject("data") : null;
                final QGUserData user = data == null ? null
                        : new QGUserData(data.optString("uid"), data.optString("userName"), data.optString("token"));
                AccountService.getInstance().getUserManager().setUserData(user);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SDKCallback callback = QuickGameSdk.getInstance().getSubscriptionListener();
                        if (user == null) {
                            QGLog.e(TAG, "login failed: " + res);
                            // On failure, billing is not set up.
                            callback.onLoginFinished(null, new QGUserHolder(QGUserHolder.LOGIN_FAILED));
                            return;
                        }
                        callback.onLoginFinished(user, new QGUserHolder(QGUserHolder.LOGIN_SUCCESS));
                        // Billing is set up only after a successful login.
                        GooglePlayHelper.getInstance().initBilling(activity);
                    }
                });
            }
        }).start();
    }

    public void logout(Activity activity) {
        // Runs on the caller's thread, and the callback is told at once.
        AccountService.getInstance().getUserManager().setUserData(null);
        QuickGameSdk.getInstance().getSubscriptionListener().onLogout();
    }

    /**
     * A small button over the game that opens the user center.
     */
    public void showFloatView(final Activity activity) {
        // Removes any earlier button first, so repeated calls still leave only one.
        closeFloatView(activity);
        Button button = new Button(activity);
        button.setText("QG");
        button.setTag("qgFloatView");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterUserCenter(activity);
            }
        });
        // The button sits at the top start corner of the window's decor view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button, params);
        floatView = button;
    }

    public void closeFloatView(Activity activity) {
        // A button already taken off its parent needs no removal; the field is cleared either way.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /**
     * Shows the signed-in account; a toast when nobody is signed in.
     */
    public void enterUserCenter(Activity activity) {
        QGUserData user = AccountService.getInstance().getUserManager().getUserData();
        if (user == null) {
            Toast.makeText(activity, "Please log in first", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("User center")
                .setMessage("UID: " + user.getUid() + "\nName: " + user.getUserName())
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The report runs off the main thread with the context QuickGameSdk holds.
     */
    public void submitRoleInfo(final String uid, final QGRoleInfo roleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RoleInfoReporter.reportRoleInfo(QuickGameSdk.getInstance().getContext(), uid, roleInfo);
            }
        }).start();
    }

    /**
     * Makes the SDK order on the server, then buys the goods on Google Play with it, has the
     * purchase checked by the server, consumes it and tells the callback.
     */
    public void pay(final Activity activity, final QGOrderInfo orderInfo, final QGRoleInfo roleInfo,
                    final QGPaymentCallback callback) {
        // The callback is stored even when the pay then fails at once.
        QuickGameSdk.getInstance().setPaymentCallback(callback);
        // Without a logged-in user the pay fails on the caller's thread and no order is made.
        if (AccountService.getInstance().getUserManager().getUserData() == null) {
            callback.onPayFailed(orderInfo.getProductOrderId(), "", "not logged in");
            return;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("goodsId", orderInfo.getGoodsId());
                params.put("amount", String.valueOf(orderInfo.getAmount()));
                params.put("productOrderId", orderInfo.getProductOrderId());
                params.put("orderSubject", orderInfo.getOrderSubject());
                params.put("extrasParams", orderInfo.getExtrasParams());
                params.put("roleId", roleInfo.getRoleId());
                params.put("serverName", roleInfo.getServerName());
                JSONObject res = ApiRequests.createOrder(RequestParams.buildSignedParamsWithToken(context, params));
                JSONObject data = res != null && res.optBoolean("result") ? res.optJSONObject("data") : null;
                // optString gives "" for a missing orderNo, so a reply without one fails the same
                // way as a failed request.
                final String sdkOrderNo = data == null ? "" : data.optString("orderNo");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sdkOrderNo.isEmpty()) {
                            callback.onPayFailed(orderInfo.getProductOrderId(), "", "create order failed: " + res);
                        } else {
                            payWithGooglePlay(activity, orderInfo, roleInfo, sdkOrderNo, callback);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Events arrive in order: setup, then a purchase query, then either an earlier owned purchase
     * or the product being ready, then launch, purchase, verification, and consume or acknowledge;
     * each pay replaces the helper's listener, so only the latest pay gets events.
     */
    private void payWithGooglePlay(final Activity activity, final QGOrderInfo orderInfo, final QGRoleInfo roleInfo,
                                   final String sdkOrderNo, final QGPaymentCallback callback) {
        final GooglePlayHelper helper = GooglePlayHelper.getInstance();
        final String orderId = orderInfo.getProductOrderId();
        // Only an order whose sku type equals SUBS counts as a subscription.
        final boolean subs = BillingClient.SkuType.SUBS.equals(orderInfo.getSkuType());
        helper.setListener(new PaymentListener() {
            @Override
            public void onSetupFinished() {
                helper.queryPurchases(orderInfo.getGoodsId(), orderInfo.getSkuType());
            }

            @Override
            public void onSetupFailed(String message) {
                callback.onPayFailed(orderId, sdkOrderNo, "setup failed " + message);
            }

            @Override
            public void onHistoryPurchase(Purchase purchase) {
                // An owned earlier purchase is sent for verification with the non-subscription
                // signature, and this pay ends as failed.
                helper.verifyPurchase(purchase, signature(false));
                callback.onPayFailed(orderId, sdkOrderNo, "an earlier purchase is being delivered");
            }

            @Override
            public void onSkuReady() {
                // The order is saved before launching, so a purchase recovered later can still be
                // reported with it.
                saveOrder(orderInfo, roleInfo, sdkOrderNo);
                helper.launchPurchase(activity, orderInfo.getGoodsId(), sdkOrderNo);
            }

            @Override
            public void onQueryFailed(String message) {
                callback.onPayFailed(orderId, sdkOrderNo, message);
            }

            @Override
            public void onPurchased(final Purchase purchase, final String orderNum) {
                // Verification runs off the main thread; its result goes back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("signature", signature(subs));
                        params.put("purchaseData", GooglePlayHelper.addDeveloperPayload(purchase.getOriginalJson()));
                        params.put("orderNum", orderNum);
                        JSONObject res = ApiRequests.verifyGooglePlayOrder(RequestParams.buildSignedParamsWithToken(activity.getApplicationContext(), params));
                        JSONObject data = res != null && res.optBoolean("result") ? res.optJSONObject("data") : null;
                        // Verified only when data's message contains "AsyRequestSuccess"; a null
                        // reply or any other message fails.
                        final boolean verified = data != null && data.optString("message").contains("AsyRequestSuccess");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!verified) {
                                    callback.onPayFailed(orderId, sdkOrderNo, "verify failed: " + res);
                                } else if (subs) {
                                    // Subscriptions are acknowledged and other goods consumed;
                                    // success then arrives through onPurchaseFinished, and a
                                    // consume failure through onConsumeFailed.
                                    helper.acknowledgePurchase(purchase);
                                } else {
                                    helper.consumeCurrent(purchase);
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onPurchaseFinished(Purchase purchase) {
                // A recovered subscription is acknowledged through this listener too; only the
                // purchase made with this pay's order finishes it.
                if (!sdkOrderNo.equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                    return;
                }
                // The sku is passed as rawResult and extrasParams as sign.
                callback.onPaySuccess(orderId, sdkOrderNo, purchase.getSku(), orderInfo.getExtrasParams());
                DataReport.paySuccess(String.valueOf(orderInfo.getAmount()), orderId, purchase.getSku(),
                        orderInfo.getOrderSubject(), orderInfo.getSuggestCurrency(), roleInfo.getRoleId(),
                        roleInfo.getRoleName(), roleInfo.getRoleLevel(), roleInfo.getServerId(),
                        roleInfo.getServerName(), null, null);
            }

            @Override
            public void onConsumeFailed(String message) {
                callback.onPayFailed(orderId, sdkOrderNo, "consume failed " + message);
            }

            @Override
            public void onConsumeHistoryFailed(String message) {
                // Only logged; the game's callback is not told.
                QGLog.e(TAG, "consume history failed " + message);
            }

            @Override
            public void onPayCancel() {
                callback.onPayCancel(orderId, sdkOrderNo, "cancel");
            }

            @Override
            public void onPayFailed(String message) {
                callback.onPayFailed(orderId, sdkOrderNo, message);
            }
        });
        // Setup starts after the listener is set, so its setup events reach this pay.
        helper.startSetup(activity);
    }

    /**
     * Subscriptions always use the subscription signature; otherwise the single-player setting
     * decides, and without a config (init never succeeded) the default signature is used.
     */
    private String signature(boolean subs) {
        if (subs) {
            return "SUBSCRIPTIONS-V3";
        }
        SdkConfig config = QuickGameSdk.getInstance().getConfig();
        return config != null && config.getGameSetting().isSinglePlayer() ? "SINGLEPLAYERGAME-V3" : "SIGNATURE-V3";
    }

    /**
     * Keeps the order under the keys GooglePlayHelper.reportPaySuccess reads, so that a purchase
     * recovered later is reported with it.
     */
    private void saveOrder(QGOrderInfo orderInfo, QGRoleInfo roleInfo, String sdkOrderNo) {
        // One slot per app: each saved order overwrites the previous one.
        SharedPreferences.Editor editor = QuickGameSdk.getInstance().getContext().getSharedPreferences("quickOrder", Context.MODE_PRIVATE).edit();
        editor.putString("quickNum", sdkOrderNo);
        editor.putString("amount", String.valueOf(orderInfo.getAmount()));
        editor.putString("productOrderId", orderInfo.getProductOrderId());
        editor.putString("sku", orderInfo.getGoodsId());
        editor.putString("orderSubject", orderInfo.getOrderSubject());
        editor.putString("suggestCurrency", orderInfo.getSuggestCurrency());
        editor.putString("extrasParams", orderInfo.getExtrasParams());
        editor.putString("roleId", roleInfo.getRoleId());
        editor.putString("roleName", roleInfo.getRoleName());
        editor.putString("roleLevel", roleInfo.getRoleLevel());
        editor.putString("serverId", roleInfo.getServerId());
        editor.putString("serverName", roleInfo.getServerName());
        // commit writes before returning, so the order is stored before the purchase is launched.
        editor.commit();
    }

    public String getDeviceId(Context context) {
        return DeviceInfo.getInstance(context).getDeviceId();
    }

    public void appsFlyerEvent(String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().trackEvent(QuickGameSdk.getInstance().getContext(), eventName, eventValues);
    }

    public FirebaseManager getFirebaseManager(Context context) {
        // A new manager is made on every call.
        return new FirebaseManager(context);
    }

    // The SDK holds nothing for these moments of the activity's life; they are kept for the
    // game's lifecycle forwarding.
    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * The float view belongs to the activity and goes with it.
     */
    public void onDestroy(Activity activity) {
        // Removes the button from this activity's window.
        closeFloatView(activity);
    }

    /**
     * Results are not used by the SDK.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Results are not used by the SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
