/*
 * Maps each server endpoint to a static method that takes a ready-built string map, fetches the
 * ApiClient singleton and returns whatever its request call gives back for a fixed path. The map
 * type matches what the RequestParams builders return, so callers are expected to sign their
 * fields there first and pass the result in. Only preBindUser builds its own parameters, from the
 * SDK's stored context and token. No wrapper reads or validates the response, so each caller
 * checks codes and fields itself. No state is kept here between calls.
 */
package com.torrora.android.sdk.http;

import java.util.Map;

import com.torrora.android.sdk.QuickGameSdk;

import org.json.JSONObject;

/**
 * api接口
 */
public class ApiRequests {

    /**
     * service初始化接口
     */
    public static JSONObject initSystem(Map<String, String> reqData) {
        // Every wrapper fetches the shared client and differs only in the path, so renaming a path
        // here changes only that one request; the response comes back unchecked.
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/system/init", reqData);
    }

    /**
     * 获取游戏公告
     */
    public static JSONObject getNotice(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The path string is the whole contract with the server, so a change of endpoint means
        // editing just this literal. Method names and paths do not always match.
        return api.request("/v1/system/getNotice", reqData);
    }

    /**
     * Passes reqData to the client unchanged, like the documented wrappers, but this path has no
     * "/v1" prefix.
     */
    public static JSONObject getJsonWebToken(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/auth/jsonWebToken", reqData);
    }

    /**
     * 上传游戏角色信息
     */
    public static JSONObject setGameRoleInfo(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // Nothing here adds a token, even under the auth prefix, so any credential the endpoint
        // needs must already be inside reqData.
        return api.request("/v1/auth/setGameRoleInfo", reqData);
    }

    /**
     * 游戏协议内容接口
     */
    public static JSONObject getAgreement(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/system/getAgreement", reqData);
    }

    /**
     * 用户注册
     */
    public static JSONObject registerUser(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/registerUser", reqData);
    }

    /**
     * 用户登录
     */
    public static JSONObject loginByName(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // Login and registration calls share the user prefix. They differ only in the path, so
        // swapping one literal silently sends credentials to another endpoint.
        return api.request("/v1/user/loginByName", reqData);
    }

    /**
     * 发送邮箱验证码
     */
    public static JSONObject sendCodeByEmail(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/sendCodeByEmail", reqData);
    }

    /**
     * 通过邮件找回密码
     */
    public static JSONObject findPassByEmail(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/findPassByEmail", reqData);
    }

    /**
     * 注册游客账号
     */
    public static JSONObject registerVisitor(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/registerVisitor", reqData);
    }

    /**
     * 自动登录
     */
    public static JSONObject autoLogin(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/autoLogin", reqData);
    }

    /**
     * 查询游客是否已注册
     */
    public static JSONObject checkRegVisitor(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The server path is spelled exactly as written here, and it differs from the method name.
        // Keep the literal as is unless the server route changes with it.
        return api.request("/v1/user/ckRegVistor", reqData);
    }

    /**
     * 用户信息查询
     */
    public static JSONObject getUserInfo(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/getUserInfo", reqData);
    }

    /**
     * 账号绑定邮箱
     */
    public static JSONObject bindMail(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/bindMail", reqData);
    }

    /**
     * 获取服务协议
     */
    public static JSONObject getServerAgreement(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/getServerAgreement", reqData);
    }

    /**
     * Passes reqData to the client unchanged; the result comes back as the raw JSON object.
     */
    public static JSONObject checkUserTrash(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The path uses a shortened server name that differs from the method name. Search by this
        // literal, not by the method name, when matching it to the server.
        return api.request("/v1/auth/cUserTrash", reqData);
    }

    /**
     * 检查第3方的账号登录状态
     */
    public static JSONObject checkSnsLogin(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The path is in all lower case, unlike the method name. A lookup by method name alone
        // will not find this route.
        return api.request("/v1/auth/cksnslogin", reqData);
    }

    /**
     * 使用兑换码激活接口
     */
    public static JSONObject activateCdKey(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/user/actCdKey", reqData);
    }

    /**
     * 用户使用第３方SDK的账号登录
     */
    public static JSONObject loginByOtherSdk(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The third-party login and bind calls take separate paths under different prefixes, user
        // here and auth for the bind.
        return api.request("/v1/user/userLoginByOtherSdk", reqData);
    }

    /**
     * 请求bdPreUser接口，参数使用带token的签名参数
     */
    public static JSONObject preBindUser() {
        // Unlike the other wrappers, this one takes no arguments. The caller cannot add fields,
        // and the body depends on the SDK's current context and stored token at call time.
        ApiClient api = ApiClient.getInstance();
        // With null data, the body holds only device fields, the stored authToken, clientLang,
        // suggestCurrency and time. If building fails, null is passed straight on to request.
        Map<String,String> reqData = RequestParams.buildSignedParamsWithToken(QuickGameSdk.getInstance().getContext(), null);
        // The map sent here is exactly the sv, data and sign triple returned by the builder, or
        // null as the comment above says.
        return api.request("/v1/auth/bdPreUser", reqData);
    }

    /**
     * 用户绑定第三方账号
     */
    public static JSONObject bindOtherSdk(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/userBindOtherSdk", reqData);
    }

    /**
     * 更换密码接口
     */
    public static JSONObject changePassword(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/changePassword", reqData);
    }

    /**
     * 提交Google Play订单校验
     */
    public static JSONObject verifyGooglePlayOrder(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The order verification goes under the user prefix while order creation goes under auth.
        // Both still pass the caller's map unchanged.
        return api.request("/v1/user/postGooglePlayVerify", reqData);
    }

    /**
     * 解绑第3方SDK帐号接口
     */
    public static JSONObject unbindOtherInfo(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/unBindOtherInfo", reqData);
    }

    /**
     * Passes reqData to the client unchanged; the result comes back as the raw JSON object.
     */
    public static JSONObject deliverMessage(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The path is a short server name. Callers rely only on the returned JSON object, so the
        // literal can change without touching them.
        return api.request("/v1/system/dmsg", reqData);
    }

    /**
     * 新建订单
     */
    public static JSONObject createOrder(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/createOrder", reqData);
    }

    /**
     * 向服务器提交新的Token
     */
    public static JSONObject uploadNewToken(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The new token travels only inside reqData. This wrapper does not store it, and no other
        // code here stores it either.
        return api.request("/v1/system/onNewToken", reqData);
    }

    /**
     * 获取FB初始化配置接口
     */
    public static JSONObject initFacebook(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/fbActInit", reqData);
    }

    /**
     * 上报FB关注事件
     */
    public static JSONObject reportFacebookLike(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/fbLikeEvent", reqData);
    }

    /**
     * 上报FB分享事件
     */
    public static JSONObject reportFacebookShare(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // The event wrappers here differ only in the final path segment. A copy-paste slip in one
        // of them would report the wrong event without any error at this level.
        return api.request("/v1/auth/fbShareEvent", reqData);
    }

    /**
     * 上报FB领取事件
     */
    public static JSONObject claimFacebookReward(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        return api.request("/v1/auth/fbUserClaimEvent", reqData);
    }

    /**
     * 查看迁移码
     */
    public static JSONObject viewMigrationCode(Map<String, String> reqData) {
        ApiClient api = ApiClient.getInstance();
        // As with every wrapper, a failed or unexpected response is returned as is for the caller
        // to interpret.
        return api.request("/v1/auth/viewMigCode", reqData);
    }

}
