/*
 * Bridges a Unity game to the QuickGameManager game SDK: Unity calls the public methods here to
 * log in, log out, pay, report role data, request runtime permissions and send AppsFlyer or
 * Firebase events, and results go back through sendCallbackToUnity as UnityPlayer messages.
 * onCreate must run first, because it sets mActivity and initializes the SDK with a callback
 * object that handles init, login and logout. A successful SDK login stores uid and token, then
 * AuthTask posts them to a token-check URL and, when the response code is "0", replaces uid with
 * the server's user_id before telling Unity. Permission requests keep their state in fields
 * between requestPermission and onRequestPermissionsResult, and each lifecycle callback is
 * forwarded to the SDK.
 */
package com.lanrinex.yulongzhi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.lanrinex.yulongzhi.domain.OptionalPermissionTip;
import com.lanrinex.yulongzhi.utils.HttpUtil;
import com.lanrinex.yulongzhi.utils.LogUtil;
import com.lanrinex.yulongzhi.utils.PermissionUtil;
import com.lanrinex.yulongzhi.utils.ProgressUtil;
import com.lanrinex.yulongzhi.utils.ResourceUtils;
import com.lanrinex.yulongzhi.utils.ToastUtil;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Unity reaches this activity through its public methods, and each success is reported back by
 * name through the CALLBACK_* constants.
 */
public class MainActivity extends UnityPlayerActivity {
    /*---------------------------------------------初始化---------------------------------------------------------*/
    QuickGameManager sdkInstance = QuickGameManager.getInstance();
    /**
     * Product code passed to sdkInstance.init in onCreate.
     */
    private String productCode="YOUR_PRODUCT_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to be called before any other work in this override.
        super.onCreate(savedInstanceState);
        // Set before init so that the SDK callbacks and every later method have an activity to
        // pass to the SDK, toasts and resources.
        mActivity = this;
        // The callback methods run later, when the SDK reports init, login, logout or subscription
        // events.
        sdkInstance.init(this, productCode, new QuickGameManager.SDKCallback() {
                    @Override
                    public void onInitFinished(boolean isSuccess) {
                        LogUtil.d("是否初始化成功" + isSuccess);
                        // On success Unity receives OnInitSuc with empty data, because
                        // sendCallbackToUnity turns null into "". On failure only a toast is shown
                        // and Unity receives nothing.
                        if (isSuccess) {
                            sendCallbackToUnity(CALLBACK_INIT_SUCCESS, null);
                        } else {
                            ToastUtil.centerS(getString(ResourceUtils.getStringId(mActivity,"jm_init_failed")), mActivity);
                        }
                    }
                    @Override
                    public void onGooglePlaySub(String skuId, String purchaseToken,boolean isRealTime,boolean isAutoRenewing) {
                        //谷歌订阅回调
                    }
                    @Override
                    public void onLoginFinished(QGUserData userData, QGUserHolder resultHolder) {
                        // State code 1 means login succeeded, 2 means the user cancelled (nothing
                        // happens), and 3 means failure (toast only). Any other code is ignored.
                        if (resultHolder.getStateCode() == 1) {
                            //lib 校验Token
                            uid = userData.getUid();
                            token= userData.getToken();
                            // THREAD_POOL_EXECUTOR lets the check run in parallel instead of
                            // waiting behind other AsyncTasks on the default serial executor.
                            new AuthTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            sdkInstance.showFloatView(mActivity);
                            LogUtil.d("登录成功："+uid);
                        } else if (resultHolder.getStateCode() == 2) {
                            //用户取消登录
                        } else if (resultHolder.getStateCode() == 3) {
                            ToastUtil.centerS(getString(ResourceUtils.getStringId(mActivity,"jm_login_failed")), mActivity);
                        }
                    }

                    @Override
                    public void onLogout() {
                        // Clearing uid means later submitRoleInfo calls send an empty uid until
                        // the next verified login.
                        sendCallbackToUnity(CALLBACK_LOGOUT_SUCCESS, null);
                        uid = "";
                        sdkInstance.closeFloatView(mActivity);
                    }
                }

        );
        //AF上传初始化请求数据
        ActiveHelper.active(System.getProperty("jm.active_url", "http://init.example/v2/system/init"),sdkInstance.getDeviceId(this), AppsFlyerLib.getInstance().getAppsFlyerUID(this));

        // Runs after init, so the SDK is already configured when it receives the creation event.
        sdkInstance.onCreate(this);
        // Takes the country from the current locale. For example, en_US gives "US". A locale with
        // no country gives "", so countryCode keeps its default "CN".
        String country =mActivity.getResources().getConfiguration().locale.getCountry();
        if(country!=null&&!country.equals("")){
            countryCode=country;
        }
        //test go here
        if(isAndroidTest){
            initTest();
        }
    }



    /*---------------------------------------------登录---------------------------------------------------------*/
    private String token ="";
    /**
     * Holds the SDK uid right after login, the server user_id after AuthTask verifies it, and ""
     * after logout.
     */
    private String uid = "";
    /**
     * Posts the SDK login to the main thread, so the call works whichever thread Unity uses to
     * invoke this method.
     */
    public void login() {
        LogUtil.d("进入了登陆");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.login(mActivity);
            }
        });
    }

   /*---------------------------------------------登出---------------------------------------------------------*/
    public void logout() {
        // Logout is posted to the main thread for the same reason as login. The SDK's onLogout
        // callback then notifies Unity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkInstance.logout(mActivity);
            }
        });
    }

    /*---------------------------------------------支付---------------------------------------------------------*/
    public void pay(int buyNum, int coinNum, int price, int vipLevel, String extData, String notifyUrl, String productId, String productName, String productDesc, String roleId,
                    String roleName, int roleLevel, int serverId, String serverName, String orderNo, String orderName, String currencyType) {
        LogUtil.i("buyNum:"+buyNum + "****coinNum:"+ coinNum+ "****price:"+ price + "****vip:"+ vipLevel + "****extData:"+ extData
                                                                    + "****notifyUrl:"+ notifyUrl + "****productId:"+ productId + "****productName:"+ productName + "****productDesc:"+ productDesc
                                                                    + "****roleId:"+ roleId + "****roleName:"+ roleName + "****roleLevel:"+ roleLevel + "****serverId:"+ serverId
                                                                    + "****serverName:"+ serverName + "****orderNo:"+ orderNo + "****orderName:"+ orderName + "****currencyType:"+ currencyType);

        // Joins the order number and extra data. For example, orderNo "A1" with extData "x" gives
        // "A1:::x".
        String extern=orderNo+":::"+extData;
        try{
            // With the test button's arguments (roleId "r307551", serverId 3, productId "3550",
            // productName "66元寶", orderNo and extData both "") this builds
            // "r307551||3||3550||66元寶||:::".
            String data = roleId+"||"+serverId+"||"+productId+"||"+productName+"||"+extern;
            QGOrderInfo qgOrderInfo = new QGOrderInfo();
            qgOrderInfo.setOrderSubject(productName);
            qgOrderInfo.setProductOrderId(orderNo);
            // Encodes the joined string as Base64. On Android, Base64.DEFAULT wraps lines and
            // appends a newline to the encoded text.
            qgOrderInfo.setExtrasParams(Base64.encodeToString(data.getBytes(), Base64.DEFAULT));
            qgOrderInfo.setGoodsId(productId);
            // price is passed through unchanged (99 in the test). The suggested currency is always
            // "USD", whatever currencyType is passed, and "inapp" marks a one-time product.
            qgOrderInfo.setAmount(price);
            qgOrderInfo.setSuggestCurrency("USD");
            qgOrderInfo.setSkuType("inapp");

            QGRoleInfo qgRoleInfo = new QGRoleInfo();
            qgRoleInfo.setRoleId(roleId);
            qgRoleInfo.setRoleName(roleName);
            qgRoleInfo.setRoleLevel(roleLevel+"");
            qgRoleInfo.setServerName(serverName);
            qgRoleInfo.setVipLevel(vipLevel+"");
            // Only a successful payment reaches Unity, as OnPaySuc with the SDK's orderId. Failure
            // and cancel send Unity nothing.
            sdkInstance.pay(mActivity, qgOrderInfo, qgRoleInfo, new QuickGameManager.QGPaymentCallback() {

                @Override
                public void onPaySuccess(String orderId, String chargeOrderId, String rawResult, String sign) {
                    sendCallbackToUnity(CALLBACK_PAY_SUCCESS, orderId);
                }

                @Override
                public void onPayFailed(String orderId, String chargeOrderId, String message) {

                }

                @Override
                public void onPayCancel(String orderId, String chargeOrderId, String message) {

                }

            });

        }catch (Exception e)
        {
            // Errors while building or starting the order are only printed, and Unity gets no
            // callback.
            e.printStackTrace();
        }
    }

   /*---------------------------------------------用户中心---------------------------------------------------------*/

    public void showUserCenter(){
        LogUtil.w("调用了用户中心");
        // Unlike login and logout, this call is not posted to the main thread, so it runs on the
        // caller's thread.
        sdkInstance.enterUserCenter(mActivity);
    }
/*---------------------------------------------上报角色数据---------------------------------------------------------*/
    public static final int TYPE_SIGN_IN = 1;//登录
    public static final int TYPE_CREATE_ROLE = 2;//创建角色
    public static final int TYPE_ENTER_GAME = 3;//进入游戏
    public static final int TYPE_LEVEL_UP = 4;//升级
    public static final int TYPE_EXIT_GAME = 5;//退出游戏
    /**
     * For dataType 3 or 4 this builds the same QGRoleInfo and submits it under the current uid.
     * Any other value is only logged.
     */
    public void submitRoleInfo(int dataType, int coinNum, String roleId, String roleName, int roleLevel, int serverId, String serverName, String roleCreateTime, String roleLevelUpTime, int vipLevel, String guild) {
        LogUtil.i("dataType:"+dataType+"****coinNum:"+coinNum+"****roleId:"+roleId+"****roleName:"+roleName
                +"****roleLevel:"+roleLevel+"****serverId:"+serverId+"****serverName:"+serverName+ "****roleCreateTime:"+roleCreateTime
                                                                        +"****roleLevelUpTime:"+roleLevelUpTime+"****vip:"+vipLevel);
        //数据上报
        //角色登录
        if(dataType==TYPE_ENTER_GAME){
            QGRoleInfo roleInfo = new QGRoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel+"");
            roleInfo.setServerId(serverId+"");
            roleInfo.setServerName(serverName);
            roleInfo.setVipLevel(vipLevel+"");
            // uid is the server-verified user_id after a successful AuthTask, and "" before login
            // or after logout.
            sdkInstance.submitRoleInfo(uid,roleInfo);
        }

        //角色升级
        if(dataType==TYPE_LEVEL_UP){
            QGRoleInfo roleInfo = new QGRoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel+"");
            roleInfo.setServerId(serverId+"");
            roleInfo.setServerName(serverName);
            roleInfo.setVipLevel(vipLevel+"");
            sdkInstance.submitRoleInfo(uid,roleInfo);
        }

    }

    /*---------------------------------------------权限请求回调---------------------------------------------------------*/

    /**
     * ***************************************************
     * 第三方权限请求
     */
    private String mPermissions;
    /**
     * Dialog texts built in requestPermission and shown by onRequestPermissionsResult when the
     * user must go to settings.
     */
    private OptionalPermissionTip mTip;
    /**
     * Reassigned in onCreate, onResume and onActivityResult.
     */
    private Activity mActivity;
    /**
     * Permissions parsed from the latest request. onRequestPermissionsResult checks the rationale
     * flag on each one.
     */
    private LinkedList<String> mPermissionList;
    /**
     * Index into the jm_function_name string array, kept so a retry rebuilds the same message.
     */
    private int mFunctionCode;
    private String[] mPermissionArr;

    /**
     * Below API 23 permissions are granted at install, so success is reported at once. If every
     * permission is already granted, success is also reported without prompting. Otherwise the
     * dialog text is prepared and the system request is made.
     */
    public void requestPermission(int functionCode, String permissions) {
        LogUtil.d("functionCode:"+functionCode+"****permissions:"+permissions);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sendCallbackToUnity(CALLBACK_REQUEST_PERMISSION_SUCCESS, permissions);
            return;
        }
        // The pipe is escaped because split takes a regex and a bare "|" would split between every
        // character. For example, "android.permission.CAMERA|android.permission.RECORD_AUDIO"
        // gives two entries.
        mPermissionArr = permissions.split("\\|");
        mPermissionList = new LinkedList<>(Arrays.asList(mPermissionArr));
        boolean allGranted = PermissionUtil.checkPermissionAllGranted(mActivity, mPermissionList);
        if (allGranted) {
            sendCallbackToUnity(CALLBACK_REQUEST_PERMISSION_SUCCESS, permissions);
            return;
        }
        // State is saved only when a prompt is needed, and it is read back in
        // onRequestPermissionsResult.
        mFunctionCode = functionCode;
        mPermissions = permissions;
        mTip = new OptionalPermissionTip();
        mTip.mTitle = getStringByID(ResourceUtils.getStringId(mActivity,"jm_per_optional_title"));
        String[] functionNames = getResources().getStringArray(ResourceUtils.getArray(mActivity,"jm_function_name"));
        // functionCode must be a valid index into jm_function_name, or an
        // ArrayIndexOutOfBoundsException is thrown.
        String functionName = functionNames[functionCode];
        // The message is part1, then the function name, then part2.
        mTip.mMsg = getStringByID(ResourceUtils.getStringId(mActivity,"jm_per_optional_msg_part1")) + functionName + getStringByID(ResourceUtils.getStringId(mActivity,"jm_per_optional_msg_part2"));
        mTip.mCancelBtnStr = getStringByID(ResourceUtils.getStringId(mActivity,"jm_per_optional_cancel_btn_str"));
        mTip.mSettingBtnStr = getStringByID(ResourceUtils.getStringId(mActivity,"jm_per_optional_setting_btn_str"));
        // The answer comes back through onRequestPermissionsResult with request code 777.
        ActivityCompat.requestPermissions(mActivity, mPermissionArr, JM_OPTIONAL_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed to the superclass and the SDK first, so the SDK's own permission
        // requests still get their answers. This class then handles only code 777.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case JM_OPTIONAL_PERMISSION_CODE:
                // An empty result array, as when the request is interrupted, returns without any
                // callback.
                if (grantResults.length < 1)
                    return;
                boolean allGranted = true;
                // A single denied permission is enough to make allGranted false.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    // Sends the stored request string, not the permissions array the system
                    // returned.
                    sendCallbackToUnity(CALLBACK_REQUEST_PERMISSION_SUCCESS, mPermissions);
                    return;
                }
                PermissionUtil.checkPermissionAllGranted(mActivity, mPermissionList);
                boolean isToDetail = false;
                // A false rationale flag after a denial means the system will not show its prompt
                // again. If any permission in the list reports false, the user is sent to the
                // settings dialog instead of being asked again.
                for (String permission : mPermissionList) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        isToDetail = true;
                        break;
                    }
                }
                if (isToDetail) {
                    // The settings button opens this app's details page and the cancel button does
                    // nothing. In neither case does Unity get a callback.
                    AlertHandler.showAlertDialog(mActivity, mTip.mTitle, mTip.mMsg, mTip.mSettingBtnStr, mTip.mCancelBtnStr,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent localIntent = new Intent();
                                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The "package:" URI selects this app's own details screen.
                                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                                    // NEW_TASK starts settings in its own task, and NO_HISTORY
                                    // plus EXCLUDE_FROM_RECENTS keep that screen out of the back
                                    // stack and the recents list.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(localIntent);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                } else {
                    // Runs when the user denied the request but may still be asked. Calling
                    // requestPermission again repeats the granted check and shows the system
                    // prompt again with the same function code.
                    requestPermission(mFunctionCode, mPermissions);
                }
                break;
            default:
                break;
        }
    }
    private String getStringByID(int id) {
        return getResources().getString(id);
    }
  /*---------------------------------------------打点上传回调---------------------------------------------------------*/
    public void traceEvent(String eventType, String eventValue) {
        LogUtil.i("eventName:"+eventType+"****json:"+eventValue);
        try {
            if (eventValue.equals("")) {
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("eventValue", "noData");
                sdkInstance.appsFlyerEvent(eventType, eventValues);
            } else {
                //解析收到的JSON字符串
                JSONObject jsonObject = new JSONObject(eventValue);
                Iterator<String> iterator = jsonObject.keys();
                Map<String, Object> eventValues = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // opt keeps the parsed type, so numbers stay numbers and nested objects stay
                    // JSONObjects.
                    eventValues.put(key, jsonObject.opt(key));
                }
                sdkInstance.appsFlyerEvent(eventType, eventValues);
                LogUtil.i("eventValue:" + eventValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("eventValue", "noData");
            sdkInstance.appsFlyerEvent(eventType, eventValues);
        }
    }
   /*---------------------------------------------Firebase 接入---------------------------------------------------------*/
    public void reportFirebaseData(String eventType, String eventValue) {
        Bundle bundle = new Bundle();
        if (eventValue.equals("")) {
            bundle.putString("key", "null");
            QuickGameManager.getInstance().getFirebaseManager(this).logCustomEvent(eventType, bundle);
        } else {
            try {
                //解析收到的JSON字符串
                JSONObject jsonObject = new JSONObject(eventValue);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Every value must be a JSON string. A number, for example, throws
                    // ClassCastException, and the catch then adds "key"="null" to the keys already
                    // copied and logs the event.
                    String value = (String) jsonObject.opt(key);
                    bundle.putString(key, value);
                }
                QuickGameManager.getInstance().getFirebaseManager(this).logCustomEvent(eventType, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putString("key", "null");
                QuickGameManager.getInstance().getFirebaseManager(this).logCustomEvent(eventType, bundle);
            }
        }
    }
  /*---------------------------------------------Unity回调方法---------------------------------------------------------*/
    public void sendCallbackToUnity(String name, String data) {
        // null becomes "" because UnitySendMessage is always given a string.
        if (data == null) {
            data = "";
        }

        LogUtil.d("the name is:" + name + ", the data is:" + data);
        // In test mode the callback is only logged. Otherwise the method named by name is invoked
        // on the Unity game object named by CALLBACK_GAME_OBJECT_NAME, with data as its argument.
        if (!isAndroidTest) {
            UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, name, data);
        }
    }
   /*---------------------------------------------处理异步的登录校验请求---------------------------------------------------------*/
    private String TAG = "AS_SDK";
    /**
     * The system property jm.check_token_url overrides the default verification address.
     */
    private String checkTokenUrl=System.getProperty("jm.check_token_url", "https://login.example/login.php");

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on the
     * executor. The outer uid and token fields must be set before execution.
     */
    private class AuthTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressUtil.showWaitProgress(mActivity, null);
        }

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        private Dialog mProgressDialog;

        @Override
        protected String doInBackground(Void... voids) {
            // Sends the SDK token and uid, the SDK device id as "idfa", an empty "idfv" and the
            // AppsFlyer id as "af_id".
            HashMap<String,String> params =new HashMap<>();
            params.put("token",token);
            params.put("uid",uid);
            params.put("idfa",sdkInstance.getDeviceId(mActivity));
            params.put("idfv","");
            params.put("af_id", AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity));

            return HttpUtil.httpPost(checkTokenUrl,params);
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressUtil.hideProgress(mProgressDialog);
            LogUtil.d(TAG, result);
            try{
                // A response that is not a JSON object throws and ends in the verify-failed toast.
                JSONObject obj = new JSONObject(result);
                String code = obj.optString("code");
                // optString also turns a numeric 0 into "0". For example,
                // {"code":0,"data":{"user_id":"u1"}} sends Unity
                // {"userId":"u1","isSwitchAccount":false}. A missing data object or user_id throws
                // and shows the toast.
                if(code.equals("0")){
                    //结合服务端校验token是否有效
                    //通知Unity 用户登录成功
                    JSONObject pJson = obj.getJSONObject("data");
                    // From here on uid holds the server's user_id, which submitRoleInfo then
                    // reports.
                    uid = pJson.getString("user_id");
                    LogUtil.d("用户id为" + uid);
                    JSONObject retJson = new JSONObject();
                    retJson.put("userId", uid);
                    retJson.put("isSwitchAccount", false);
                    sendCallbackToUnity(CALLBACK_LOGIN_SUCCESS, retJson +"");
                }else{
                    ToastUtil.showByResIDS(ResourceUtils.getStringId(mActivity,"jm_login_verify_failed"), mActivity);
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.showByResIDS(ResourceUtils.getStringId(mActivity,"jm_login_verify_failed"),mActivity);
            }
        }
    }
   /*---------------------------------------------客服中心---------------------------------------------------------*/
    private void customerServiceCenter() {

    }

    /*---------------------------------------------回调监听---------------------------------------------------------*/
    private static String CALLBACK_GAME_OBJECT_NAME = "(from_android_callback)";
    private static String CALLBACK_INIT_SUCCESS = "OnInitSuc";

    private static String CALLBACK_LOGIN_SUCCESS = "OnLoginSuc";
    private static String CALLBACK_LOGOUT_SUCCESS = "OnLogoutSuc";

    private static String CALLBACK_PAY_SUCCESS = "OnPaySuc";
    private static String CALLBACK_SWITCH_SUCCESS = "OnSwitchSuc";
    private static String CALLBACK_REQUEST_PERMISSION_SUCCESS = "OnRequestPermissionSuc";
    private static String CALLBACK_GET_AVATAR = "OnGetAvatarSuc";

    /*---------------------------------------------请求码---------------------------------------------------------*/

    private static final int JM_OPTIONAL_PERMISSION_CODE = 777;
    private static final int JM_OPEN_ALBUM_CODE = 111;

    /*---------------------------------------------其他生命周期回调---------------------------------------------------------*/
    @Override
    protected void onStart() {
        // Each lifecycle override calls the superclass first and then forwards the event to the
        // SDK.
        super.onStart();
        sdkInstance.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes mActivity so later calls use this instance.
        mActivity = this;
        sdkInstance.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed on to the SDK so it can finish any activity it started.
        super.onActivityResult(requestCode, resultCode, data);
        mActivity = this;
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flag is set on every focus change. Immersive sticky mode is applied again
        // whenever focus returns (API 19+), because the system can reset UI visibility while focus
        // is elsewhere, for example under a dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }


     /*---------------------------------------------测试相关---------------------------------------------------------*/


    private boolean isAndroidTest = false;
    private void initTest() {
        // Replaces the activity's content view with buttons that call the public methods directly.
        setContentView(ResourceUtils.getLayoutId(mActivity, "jm_test_main"));
        // login
        findViewById(ResourceUtils.getId(mActivity, "jm_test_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        // logout
        findViewById(ResourceUtils.getId(mActivity, "jm_test_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        // pay
        findViewById(ResourceUtils.getId(mActivity, "jm_test_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes price 99 and an empty order number, which gives the extras string traced
                // in pay.
                pay(1,1 , 99, 1, "",
                        "http://notify.example/notify_android.php", "3550",
                        "66元寶", "元寶", "r307551", "TestRole", 60, 3,
                        "server_03", "", "购买元宝", "USD");
            }
        });
        // permission
        findViewById(ResourceUtils.getId(mActivity, "jm_test_permission")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dataType 3 takes the TYPE_ENTER_GAME branch and submits a role report.
                submitRoleInfo(3, 2, "ewqe", "eqweqw", 1, 3,
                        "ewqeqwewq", "wqewqewq", "weqw", 1, "1212");
                // functionCode 0 selects the first entry of jm_function_name for the prompt text.
                requestPermission(0, Manifest.permission.RECORD_AUDIO);
            }
        });
        // track event
        findViewById(ResourceUtils.getId(mActivity, "jm_test_track_event")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds JSON with three AppsFlyer parameter names as keys, holding 9, 100 and
                // "JPY".
                String data = String.format("{\"%s\":9, \"%s\":100, \"%s\":\"JPY\"}",
                        AFInAppEventParameterName.LEVEL,
                        AFInAppEventParameterName.SCORE,
                        AFInAppEventParameterName.CURRENCY
                );
                traceEvent(AFInAppEventType.PURCHASE, data);
            }
        });
        // user center
        findViewById(ResourceUtils.getId(mActivity, "jm_test_get_avatar")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button, despite its get_avatar id, opens the user center.
                showUserCenter();
            }
        });
    }
    /**
     * Returns "CN" unless the locale had a non-empty country when onCreate ran.
     */
    public String getCountryCode(){
        LogUtil.d("系统语言"+countryCode);
        return countryCode;
    }
    private String countryCode="CN";

}
