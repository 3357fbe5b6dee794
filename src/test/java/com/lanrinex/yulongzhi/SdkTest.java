package com.lanrinex.yulongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.ApiRequests;
import com.torrora.android.sdk.http.RequestParams;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.utils.AssetsUtils;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SdkTest extends GameTestBase {

    /**
     * Takes the first OnLoginSuc message sent to Unity and parses the JSON after its 11-character
     * "OnLoginSuc " prefix; it throws NoSuchElementException if no such message was sent.
     */
    private String loginUid() throws Exception {
        String m = unity().stream().filter(s -> s.startsWith("OnLoginSuc")).findFirst().get();
        return new JSONObject(m.substring(11)).optString("userId");
    }

    /**
     * Finds the float view by its "qgFloatView" tag in the window's view tree; null means it is
     * not shown.
     */
    private View floatView() {
        return activity.getWindow().getDecorView().findViewWithTag("qgFloatView");
    }

    /**
     * Resolves the string resource by name, then waits until the latest toast shows exactly that
     * text.
     */
    private void awaitToast(String resName) {
        String text = activity.getString(activity.getResources().getIdentifier(resName, "string", activity.getPackageName()));
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A server that was started and then stopped leaves a URL with nothing listening, so requests
     * to it fail.
     */
    private static StandInServer stopped() throws Exception {
        StandInServer down = StandInServer.start();
        down.stop();
        return down;
    }

    /**
     * Submits role name "Hero" with fixed other values; only the type and level vary between
     * calls.
     */
    private void submit(int type, int level) {
        activity.submitRoleInfo(type, 5, "r1", "Hero", level, 3, "s3", "", "", 2, "");
    }

    @Test
    public void startReachesUnityAppsFlyerAndActivation() {
        launch();
        await(() -> unity().contains("OnInitSuc ") && server.activation() != null);
        assertEquals("dev-YOUR_PRODUCT_CODE", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        // The activation report must carry the SDK's device id as idfa and AppsFlyer's uid as
        // af_id.
        assertEquals(QuickGameManager.getInstance().getDeviceId(activity), server.activation().optString("idfa"));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), server.activation().optString("af_id"));
    }

    @Test
    public void startWithServerDownToasts() throws Exception {
        // Points at the dead server before launch, so initialisation itself fails and OnInitSuc
        // never reaches Unity.
        pointAt(stopped());
        launch();
        awaitToast("jm_init_failed");
        assertFalse(unity().contains("OnInitSuc "));
    }

    @Test
    public void loginVerifiesShowsFloatViewAndKeepsUid() throws Exception {
        launch();
        login();
        String uid = loginUid();
        assertEquals(uid, AccountService.getInstance().getUserManager().getUserData().getUid());
        // No dialog may still be showing once login has completed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(floatView());
        // Clearing the sent messages makes loginUid read the second login's OnLoginSuc, which must
        // carry the same uid.
        UnityPlayer.sentMessages.clear();
        login();
        assertEquals(uid, loginUid());
    }

    @Test
    public void loginWithTokenUnknownToLoginServerToasts() throws Exception {
        StandInServer other = StandInServer.start();
        System.setProperty("jm.check_token_url", other.url() + "/login.php");
        launch();
        activity.login();
        awaitToast("jm_login_verify_failed");
        other.stop();
        assertFalse(unity().stream().anyMatch(m -> m.startsWith("OnLoginSuc")));
    }

    @Test
    public void sdkLoginFailingToasts() throws Exception {
        launch();
        // The server goes down after a successful start, so it is login, not init, that fails.
        pointAt(stopped());
        activity.login();
        awaitToast("jm_login_failed");
        assertNull(floatView());
    }

    @Test
    public void userCenterAndLogout() {
        launch();
        activity.showUserCenter();
        settle();
        // Signed out, the user centre only shows a toast.
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        login();
        QGUserData user = AccountService.getInstance().getUserManager().getUserData();
        // Clicking the float view opens the user centre dialog, whose message lists the uid and
        // name.
        floatView().performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User center", shadowOf(dialog).getTitle().toString());
        assertEquals("UID: " + user.getUid() + "\nName: " + user.getUserName(), shadowOf(dialog).getMessage().toString());
        activity.logout();
        await(() -> unity().contains("OnLogoutSuc "));
        assertNull(floatView());
    }

    @Test
    public void roleTypesThreeAndFourStoreTheRole() throws Exception {
        launch();
        login();
        String uid = AccountService.getInstance().getUserManager().getUserData().getUid();
        // Types 1, 2 and 5 must not store the role, so after settling the server still has none
        // for this user.
        submit(1, 7);
        submit(2, 7);
        submit(5, 7);
        settle();
        assertNull(server.role(uid));
        // Type 3 stores the role; type 4 later updates its stored level from 7 to 8.
        submit(3, 7);
        await(() -> server.role(uid) != null);
        assertEquals("Hero", server.role(uid).optString("gameRoleName"));
        assertEquals(loginUid(), server.role(uid).optString("uid"));
        submit(4, 8);
        await(() -> "8".equals(server.role(uid).optString("gameRoleLevel")));
    }

    @Test
    public void roleWithUnknownTokenIsOnlyLogged() {
        launch();
        // A token the server never issued: the rejection is expected only as a line under the
        // QGUserToken log tag.
        AccountService.getInstance().getUserManager().setUserData(new QGUserData("1", "x", "bogus"));
        submit(3, 7);
        await(() -> ShadowLog.getLogsForTag("QGUserToken").stream().anyMatch(l -> l.msg.equals("submit fail :invalid token")));
    }

    @Test
    public void everyApiWrapperIsAnsweredAndBadSignRefused() throws Exception {
        launch();
        // Registers a visitor so there is a uid the server knows.
        String uid = ApiRequests.registerVisitor(RequestParams.buildSignedParams(activity, null)).getJSONObject("data").getString("uid");
        for (Method m : ApiRequests.class.getDeclaredMethods()) {
            // The session is reset with a live token before each call, so every wrapper runs with
            // a token the server accepts whatever earlier calls did.
            AccountService.getInstance().getUserManager().setUserData(new QGUserData(uid, "", server.liveToken(uid)));
            // Wrappers with no parameters get no arguments; every other wrapper gets a single
            // freshly signed map.
            Object[] args = m.getParameterCount() == 0 ? new Object[0]
                    : new Object[]{RequestParams.buildSignedParamsWithToken(activity, null)};
            JSONObject res = (JSONObject) m.invoke(null, args);
            assertTrue(m.getName() + res, res.optBoolean("result") || res.optString("error").equals("unknown path"));
        }
        Map<String, String> bad = RequestParams.buildSignedParamsWithToken(activity, null);
        // Overwriting the sign after signing must make the server refuse the request.
        bad.put("sign", "0");
        assertEquals("sign mismatch", ApiRequests.setGameRoleInfo(bad).optString("error"));
    }

    @Test
    public void loginRequestKeepsCredentialsOutOfTheLog() {
        launch();
        HashMap<String, Object> data = new HashMap<>();
        data.put("password", "pw-secret");
        Map<String, String> params = RequestParams.buildSignedParams(activity, data);
        // Neither the password nor the trimmed signed "data" value may appear in any log message.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("pw-secret") || l.msg.contains(params.get("data").trim())));
    }

    @Test
    public void assetsDetectEncodingAndRead() {
        String[] expected = {"Unicode", "UTF-16BE", "UTF-8", "GBK"};
        // FF FE, FE FF, EF BB byte-order heads and a plain ASCII pair, each followed by one more
        // byte; they map in order to the expected names.
        int[][] heads = {{0xff, 0xfe}, {0xfe, 0xff}, {0xef, 0xbb}, {'a', 'b'}};
        for (int i = 0; i < heads.length; i++) {
            byte[] b = {(byte) heads[i][0], (byte) heads[i][1], 'x'};
            assertEquals(expected[i], AssetsUtils.detectEncoding(new ByteArrayInputStream(b)));
        }
        assertEquals("google", AssetsUtils.readAssetFile(RuntimeEnvironment.getApplication(), "qg_channel"));
        // A missing asset reads as an empty string rather than throwing.
        assertEquals("", AssetsUtils.readAssetFile(RuntimeEnvironment.getApplication(), "missing"));
    }
}
