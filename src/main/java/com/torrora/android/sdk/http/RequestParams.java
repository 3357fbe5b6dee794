/*
 * Builds the signed request body for the HTTP layer. Each public method merges device and client
 * fields from DeviceInfo into the caller's map, serialises that map to JSON and Base64-encodes it,
 * then pairs it with a signature that CommonUtils computes over the same map. The result is a map
 * with the keys sv, data and sign, or null if any step throws. The token variant also adds the
 * stored auth token unless the caller supplied one, and masks that token in its debug logs.
 */
package com.torrora.android.sdk.http;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.torrora.android.sdk.utils.CommonUtils;
import com.torrora.android.sdk.utils.DeviceInfo;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
* 封装请求接口对象类
*/

public class RequestParams {

    /**
     * 构建签名请求参数
     */
    public static Map<String, String> buildSignedParams(Context context,
                                                        HashMap<String, Object> data) {

        JSONObject jsonObj = new JSONObject();
        DeviceInfo device = DeviceInfo.getInstance(context);
        Map<String, String> request_params = new HashMap<String, String>();
        try {
            // The caller's map is filled in place, so it keeps every added field after the call;
            // the fixed keys written below overwrite any same-named entries the caller passed.
            if (data == null) {
                data = new HashMap<String, Object>();
            }

            // 添加数据
            data.put("sdkVersion", device.getSdkVersion());
            data.put("gameVersion", device.getGameVersion());
            data.put("deviceId", device.getDeviceId());
            data.put("serialNum", device.getSerialNum());
            data.put("devIDShort", device.getDevIdShort());
            data.put("platform", device.getPlatform());
            data.put("productCode", device.getProductCode());
            //如果是默认渠道则使用默认渠道号
            if (device.getChannelCode().equals("default")){
                data.put("channelCode", CommonUtils.getDefaultChannel(context));
            }else {
                data.put("channelCode", device.getChannelCode());
            }
            // The language comes from the default locale at call time, for example "en" or "zh",
            // not from DeviceInfo.
            data.put("clientLang", Locale.getDefault().getLanguage());
            data.put("suggestCurrency", "");
            data.put("time", device.getTime());

            // 将参数copy至jsonObj
            if (data != null && data.size() != 0) {
                // Android's JSONObject.put removes a key whose value is null, so null entries are
                // left out of the JSON but stay in the map that is signed.
                for (String keyData : data.keySet()) {
                    jsonObj.put(keyData, data.get(keyData));
                }
            }

            // 输出打印日志，只输出键名：值里可能有账号密码
            QGLog.d("QGHttpRequestUtils", "mapParam=" + data.keySet());
            QGLog.d("QGHttpRequestUtils", "***************分割线****************");
            QGLog.d("QGHttpRequestUtils", "jsonObj.names()=" + jsonObj.names());

            //签名
            String sign = CommonUtils.generateSign(data);

            // Base64.DEFAULT wraps long output with line breaks, so the receiver of the data field
            // must accept wrapped Base64.
            String base64Str = Base64.encodeToString(jsonObj.toString().getBytes(), Base64.DEFAULT);
            request_params.put("sv", "v2");
            request_params.put("data", base64Str);
            request_params.put("sign", sign);

			// Logs only the length here, since the payload holds the caller's credentials.
			Log.i("QGHttpRequestUtils","data length: "+base64Str.length());
			Log.i("QGHttpRequestUtils","sign:"+sign);

        } catch (Exception e) {
            // Any failure, including one inside DeviceInfo or the signer, yields null rather than
            // a partial map, so callers must check for null.
            Log.e("QGHttpRequestUtils", e.getMessage());
            QGLog.LogException(e);
            return null;
        }
        return request_params;
    }

    /**
     * 构建带token的签名请求参数
     */
    public static Map<String, String> buildSignedParamsWithToken(Context context,
                                                        HashMap<String, Object> data) {

        JSONObject jsonObj = new JSONObject();
        DeviceInfo device = DeviceInfo.getInstance(context);
        Map<String, String> request_params = new HashMap<String, String>();
        try {
            if (data == null) {
                data = new HashMap<String, Object>();
            }

            // 添加数据
            data.put("sdkVersion", device.getSdkVersion());
            data.put("gameVersion", device.getGameVersion());
            data.put("deviceId", device.getDeviceId());
            data.put("serialNum", device.getSerialNum());
            data.put("devIDShort", device.getDevIdShort());
            data.put("platform", device.getPlatform());
            data.put("productCode", device.getProductCode());
            //如果是默认渠道则使用默认渠道号
            if (device.getChannelCode().equals("default")) {
                data.put("channelCode", CommonUtils.getDefaultChannel(context));
            } else {
                data.put("channelCode", device.getChannelCode());
            }
            // containsKey tests for the key, not the value, so a token the caller put in the map
            // wins over the stored one, even a null token.
            if (!data.containsKey("authToken")) {
                data.put("authToken", device.getAuthToken());
            }
            data.put("clientLang", Locale.getDefault().getLanguage());
            data.put("suggestCurrency", "");
            data.put("time", device.getTime());

            // 将参数copy至jsonObj，空值替换为空字符串
            Iterator<String> iterator = data.keySet().iterator();
            // Unlike buildSignedParams, null values become empty strings here so that every key
            // appears in the JSON; the signer still receives the original map with its nulls.
            while(iterator.hasNext()) {
                String dataKey = iterator.next();

                Object valobject = data.get(dataKey);
                if (valobject == null) {
                    valobject = "";
                }
                jsonObj.put(dataKey, valobject);
            }

            // 输出打印日志，authToken不输出
            HashMap<String, Object> logData = new HashMap<String, Object>(data);
            // logData is a copy, so masking the token changes only what is logged, while the
            // signed and encoded data keep the real value.
            logData.put("authToken", "***");
            QGLog.d("QGHttpRequestUtils", "mapParam=" + logData);
            QGLog.d("QGHttpRequestUtils", "***************分割线****************");
            // This JSON is rebuilt from the masked copy instead of being taken from jsonObj, so
            // the token never reaches the log.
            QGLog.d("QGHttpRequestUtils", "jsonObj.toString()=" + new JSONObject(logData).toString());

            //签名
            String sign = CommonUtils.generateSign(data);

            String base64Str = Base64.encodeToString(jsonObj.toString().getBytes(), Base64.DEFAULT);
            request_params.put("sv", "v2");
            request_params.put("data", base64Str);
            request_params.put("sign", sign);

            Log.i("QGHttpRequestUtils","data length: "+base64Str.length());
            QGLog.i("QGHttpRequestUtils","sign:"+sign);

        } catch (Exception e) {
            // The failure contract matches buildSignedParams: any exception gives null.
            Log.e("QGHttpRequestUtils", e.getMessage());
            QGLog.LogException(e);
            return null;
        }
        return request_params;
    }



}
