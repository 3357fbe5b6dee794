/*
 * Builds an AppsFlyer purchase event from a finished payment and tracks it with the SDK's stored
 * application context.
 */
package com.torrora.android.sdk.report;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.torrora.android.sdk.QuickGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a finished payment to AppsFlyer.
 */
public class DataReport {

    public static void paySuccess(String amount, String productOrderId, String sku, String orderSubject, String currency,
                                  String roleId, String roleName, String roleLevel, String serverId, String serverName,
                                  String payType, String payChannel) {
        // The event carries four values: revenue from amount, kept as the given string; the
        // currency; the content id from sku; and the order id from productOrderId.
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, amount);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.CONTENT_ID, sku);
        values.put(AFInAppEventParameterName.ORDER_ID, productOrderId);
        // Needs QuickGameSdk.init to have run first, because the context comes from there.
        AppsFlyerLib.getInstance().trackEvent(QuickGameSdk.getInstance().getContext(), AFInAppEventType.PURCHASE, values);
    }
}
