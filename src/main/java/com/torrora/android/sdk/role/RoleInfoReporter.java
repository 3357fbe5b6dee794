/*
 * Sends a game role's details to the server by packing the role fields and user id into a map,
 * signing them with a token through RequestParams, passing them to ApiRequests.setGameRoleInfo and
 * only logging the JSON reply's result flag.
 */
package com.torrora.android.sdk.role;

import android.content.Context;
import android.util.Log;

import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.ApiRequests;
import com.torrora.android.sdk.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 角色信息上报 - 只是一个简单封装
 */
public class RoleInfoReporter {

    /**
     * Returns nothing and throws nothing: a null qgRoleInfo, a null reply or a reply without
     * "result" all end in the catch block.
     */
    public static void reportRoleInfo(Context context, String uid, QGRoleInfo qgRoleInfo) {
        try {
            Log.d("QGUserToken", "setGameRoleInfo");
            // These keys are the field names sent, so renaming one changes what the server
            // receives.
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("gameRoleId", qgRoleInfo.getRoleId());
            params.put("gameRoleName", qgRoleInfo.getRoleName());
            params.put("serverName", qgRoleInfo.getServerName());
            params.put("gameRoleLevel", qgRoleInfo.getRoleLevel());
            params.put("vipLevel", qgRoleInfo.getVipLevel());
            params.put("partyName", qgRoleInfo.getRolePartyName());
            params.put("gameRoleBalance", qgRoleInfo.getRoleBalance());

            JSONObject jsonObject = ApiRequests.setGameRoleInfo(RequestParams.buildSignedParamsWithToken(context, params));
            if (jsonObject.getBoolean("result")) {
                Log.d("QGUserToken", "submit success!");
            } else {
                // If the "error" key is absent, the JSONException falls to the catch below.
                Log.d("QGUserToken", "submit fail :" + jsonObject.getString("error"));
            }
        } catch (Exception e) {
            // The exception is not logged, so the cause of a failure is lost here.
            Log.d("QGUserToken", "submit exception!");
        }
    }

}
