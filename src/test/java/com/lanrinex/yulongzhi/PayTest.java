package com.lanrinex.yulongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AFInAppEventType;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.QuickGameSdk;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.event.SdkEvent;
import com.torrora.android.sdk.http.ApiRequests;
import com.torrora.android.sdk.http.RequestParams;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

public class PayTest extends GameTestBase {

    /**
     * Pays for product order "A1", goods "3550", price 99 in "USD"; the AppsFlyer assertion below
     * checks exactly these values.
     */
    private void pay() {
        activity.pay(1, 1, 99, 1, "x", "http://notify.example", "3550", "Gems", "desc", "r1", "Role", 60, 3,
                "s3", "A1", "buy", "USD");
    }

    /**
     * Under "quickOrder", "quickNum" holds the server's order number once the order is created,
     * and the file is expected to be empty after delivery.
     */
    private SharedPreferences orders() {
        return activity.getSharedPreferences("quickOrder", 0);
    }

    /**
     * Reads the stub's Play account directly: owned purchases live in static state, so a fresh
     * client sees what the code under test bought or consumed, and the list is a copy.
     */
    private static List<Purchase> owned(String skuType) {
        return BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build().queryPurchases(skuType).getPurchasesList();
    }

    @Test
    public void completedPurchaseIsCheckedConsumedAndReported() {
        launch();
        login();
        // Arms the stub so the next billing flow returns a purchase instead of a cancel; it has to
        // happen before pay.
        BillingClient.completeNextPurchase();
        pay();
        await(() -> unity().contains("OnPaySuc A1"));
        // Delivery must both clear the stored order and consume the Play purchase, leaving no
        // owned in-app item.
        assertTrue(orders().getAll().isEmpty());
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        // The last recorded AppsFlyer event is the purchase; copying its values into a TreeMap
        // fixes the key order for the string comparison.
        Object[] event = ShadowAppsFlyer.events.get(ShadowAppsFlyer.events.size() - 1);
        assertEquals(AFInAppEventType.PURCHASE, event[0]);
        assertEquals("{af_content_id=3550, af_currency=USD, af_order_id=A1, af_revenue=99.0}",
                new java.util.TreeMap<>((Map<?, ?>) event[1]).toString());
    }

    @Test
    public void payFailsSignedOutAndCancelsUnpaid() {
        launch();
        List<String> calls = new ArrayList<>();
        QuickGameManager.QGPaymentCallback callback = new QuickGameManager.QGPaymentCallback() {
            public void onPaySuccess(String orderId, String chargeOrderId, String rawResult, String sign) {
                calls.add("success " + orderId);
            }

            public void onPayFailed(String orderId, String chargeOrderId, String message) {
                calls.add("failed " + orderId);
            }

            public void onPayCancel(String orderId, String chargeOrderId, String message) {
                calls.add("cancel " + orderId + " " + chargeOrderId);
            }
        };
        QGOrderInfo order = new QGOrderInfo();
        order.setProductOrderId("A1");
        order.setGoodsId("3550");
        order.setSkuType(BillingClient.SkuType.INAPP);
        // Signed out, the failure is reported before pay returns, since calls already holds it on
        // the next line.
        QuickGameManager.getInstance().pay(activity, order, new QGRoleInfo(), callback);
        assertEquals(Arrays.asList("failed A1"), calls);
        login();
        // Signed in, the server creates order QG1, but no purchase was armed, so the stub's flow
        // answers USER_CANCELED and the callback reports a cancel carrying that number.
        QuickGameManager.getInstance().pay(activity, order, new QGRoleInfo(), callback);
        await(() -> calls.size() == 2);
        assertEquals("cancel A1 QG1", calls.get(1));
        assertEquals("QG1", orders().getString("quickNum", ""));
    }

    @Test
    public void refusedCheckConsumesNothing() throws Exception {
        launch();
        login();
        BillingClient.completeNextPurchase();
        pay();
        // Once the order is made, the check goes to a server that knows neither the user nor it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (orders().getString("quickNum", "").isEmpty() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        StandInServer other = StandInServer.start();
        pointAt(other);
        settle();
        other.stop();
        assertFalse(unity().contains("OnPaySuc A1"));
        // The refused check leaves the purchase owned and never reports it to Unity.
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());
    }

    @Test
    public void ownedPurchaseIsDeliveredAtTheNextLogin() {
        launch();
        login();
        pay();
        // No purchase was armed, so this flow ends unpaid; settling lets it finish before the
        // owned purchases are added by hand.
        await(() -> !orders().getString("quickNum", "").isEmpty());
        settle();
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, "3550", "GPA.1", orders().getString("quickNum", ""));
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, "3551", "GPA.2", "QG404");
        login();
        await(() -> unity().contains("OnPaySuc A1") && owned(BillingClient.SkuType.INAPP).size() == 1);
        assertEquals("3551", owned(BillingClient.SkuType.INAPP).get(0).getSku());
        assertTrue(orders().getAll().isEmpty());
    }

    @Test
    public void ownedSubscriptionIsAcknowledgedAtLogin() throws Exception {
        launch();
        login();
        // Creates an order straight through the API to get a real order number to put on the
        // subscription.
        String orderNo = ApiRequests.createOrder(RequestParams.buildSignedParamsWithToken(activity, null))
                .getJSONObject("data").getString("orderNo");
        BillingClient.addOwnedPurchase(BillingClient.SkuType.SUBS, "vip", "GPA.3", orderNo);
        QuickGameManager.SDKCallback game = QuickGameSdk.getInstance().getSubscriptionListener();
        List<String> subs = new ArrayList<>();
        // Replaces the SDK's private subscriptionListener with a proxy that records each
        // onGooglePlaySub call as "sku orderNo" and still forwards every call to the game's
        // listener.
        ReflectionHelpers.setField(QuickGameSdk.getInstance(), "subscriptionListener", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{QuickGameManager.SDKCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onGooglePlaySub")) {
                        subs.add(args[0] + " " + args[1]);
                    }
                    return method.invoke(game, args);
                }));
        login();
        // Subscriptions are acknowledged rather than consumed, so the purchase stays owned and its
        // acknowledged flag is polled.
        await(() -> owned(BillingClient.SkuType.SUBS).get(0).isAcknowledged() && !subs.isEmpty());
        assertEquals(Arrays.asList("vip " + orderNo), subs);
    }

    /**
     * Collects the action of each SdkEvent posted on the default EventBus while it is registered.
     */
    public static class PreRegisterSubscriber {
        final List<String> actions = new ArrayList<>();

        @Subscribe
        public void onEvent(SdkEvent event) {
            actions.add(event.getAction());
        }
    }

    @Test
    public void preRegistrationGiftIsConsumedAtStart() {
        PreRegisterSubscriber subscriber = new PreRegisterSubscriber();
        EventBus.getDefault().register(subscriber);
        // A purchase with empty order and profile ids counts as a pre-registration gift in the
        // stub's hook; it is added before launch so the start-up query finds it.
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, "gift", "", "");
        launch();
        await(() -> owned(BillingClient.SkuType.INAPP).isEmpty());
        // The default EventBus lives for the whole process, so the subscriber is removed before
        // any assertion can fail and skip it.
        EventBus.getDefault().unregister(subscriber);
        assertEquals(Arrays.asList("EventBus.preRegister"), subscriber.actions);
        assertTrue(activity.getSharedPreferences("preRegistration", 0).getBoolean("preRegistration", false));
    }

    @Test
    public void skuDetailsAreListedOrEmptyOnFailure() {
        List<List<SkuDetails>> results = new ArrayList<>();
        // The stub returns one SkuDetails for each requested sku, in request order, so the second
        // entry is "b".
        GooglePlayHelper.getInstance().querySkuDetails(RuntimeEnvironment.getApplication(), Arrays.asList("a", "b"), results::add);
        await(() -> results.size() == 1);
        assertEquals("b", results.get(0).get(1).getSku());
        // With billing unavailable and the helper's cached client cleared, the next query has to
        // open a new connection, which the stub answers with BILLING_UNAVAILABLE; the callback
        // must still run, with an empty list.
        BillingClient.setAvailable(false);
        GooglePlayHelper.getInstance().billingClient = null;
        GooglePlayHelper.getInstance().querySkuDetails(RuntimeEnvironment.getApplication(), Arrays.asList("a"), results::add);
        await(() -> results.size() == 2);
        assertTrue(results.get(1).isEmpty());
    }
}
