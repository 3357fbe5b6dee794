/*
 * Robolectric tests of MainActivity on top of GameTestBase, which starts a local server, points
 * the URL settings at it, clears the recorded Unity messages and AppsFlyer events, and signs out
 * before each test. Each test launches the activity, calls its methods as the game would, then
 * checks what reached Unity and also the recorded events, log lines, dialogs and started intents.
 */
package com.lanrinex.yulongzhi;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.torrora.android.sdk.service.AccountService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends GameTestBase {
    private static final String[] PERMS = {RECORD_AUDIO, CAMERA};
    /**
     * Marks a refused permission; a 0 in the result arrays is PackageManager.PERMISSION_GRANTED.
     */
    private static final int D = PackageManager.PERMISSION_DENIED;

    @Test
    public void requestPermission() {
        launch();
        ShadowActivity sa = shadowOf(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // A permission that is already granted is reported to Unity at once, without a prompt.
        activity.requestPermission(0, CAMERA);
        assertTrue(unity().contains("OnRequestPermissionSuc " + CAMERA));
        // Permissions joined by "|" are requested together with code 777, in the given order, the
        // already granted CAMERA included.
        activity.requestPermission(0, RECORD_AUDIO + "|" + CAMERA);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertEquals(777, asked.requestCode);
        assertArrayEquals(PERMS, asked.requestedPermissions);
        // refused, may still be prompted: asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // With RECORD_AUDIO refused while the rationale is still allowed, the activity asks again
        // with a new request and shows no dialog.
        activity.onRequestPermissionsResult(777, PERMS, new int[]{D, 0});
        assertNotSame(asked, sa.getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // refused for good: the settings dialog
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        List<Intent> started = new ArrayList<>();
        // Each pass refuses again with the rationale off, which opens the settings dialog; the
        // positive button opens this app's details page in Settings, the negative one starts
        // nothing, and both close the dialog.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            activity.onRequestPermissionsResult(777, PERMS, new int[]{D, 0});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Permission needed", shadowOf(dialog).getTitle());
            assertEquals("To use voice chat, please allow the permission in Settings.", shadowOf(dialog).getMessage());
            assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            // Clears earlier intents, so getNextStartedActivity returns only what this click
            // started, or null.
            sa.clearNextStartedActivities();
            dialog.getButton(button).performClick();
            settle();
            assertFalse(dialog.isShowing());
            started.add(sa.getNextStartedActivity());
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(0).getAction());
        assertEquals("package:com.lanrinex.yulongzhi", started.get(0).getDataString());
        assertNull(started.get(1));
        // Once every permission is granted, Unity gets the same "|"-joined string that was
        // requested.
        activity.onRequestPermissionsResult(777, PERMS, new int[]{0, 0});
        assertTrue(unity().contains("OnRequestPermissionSuc " + RECORD_AUDIO + "|" + CAMERA));
    }

    @Test
    public void testScreenButtons() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // Set on the built activity before setup, so onCreate, which setup runs, already sees it.
        ReflectionHelpers.setField(c.get(), "isAndroidTest", true);
        activity = c.setup().get();
        settle();
        View decor = activity.getWindow().getDecorView();
        click("jm_test_login");
        // Login is done when the view tagged qgFloatView appears; by then the server holds a live
        // token for the signed-in uid.
        await(() -> decor.findViewWithTag("qgFloatView") != null);
        String uid = AccountService.getInstance().getUserManager().getUserData().getUid();
        assertNotNull(server.liveToken(uid));
        settle();
        click("jm_test_permission");
        // The permission button also reports the role, so the test waits until the server has it.
        await(() -> server.role(uid) != null);
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        click("jm_test_track_event");
        assertEquals("af_purchase", ShadowAppsFlyer.events.get(0)[0]);
        click("jm_test_get_avatar");
        assertEquals("User center", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        click("jm_test_pay");
        // The payment step is done once the "quickOrder" preferences hold the expected sku.
        await(() -> "3550".equals(activity.getSharedPreferences("quickOrder", 0).getString("sku", null)));
        click("jm_test_logout");
        settle();
        assertNull(decor.findViewWithTag("qgFloatView"));
        // None of the test buttons sends anything to Unity.
        assertTrue(unity().isEmpty());
    }

    private void click(String id) {
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
    }

    @Test
    public void traceEvent() {
        // The JSON's values become the event's map with their types kept, so 9 stays an Integer.
        launch().traceEvent("af_level", "{\"af_level\":9,\"af_currency\":\"JPY\"}");
        // An empty or malformed JSON string still tracks the event, with the single value
        // eventValue=noData.
        activity.traceEvent("a", "");
        activity.traceEvent("b", "{bad");
        assertEquals(3, ShadowAppsFlyer.events.size());
        assertEquals("af_level", ShadowAppsFlyer.events.get(0)[0]);
        assertEquals(Map.of("af_level", 9, "af_currency", "JPY"), ShadowAppsFlyer.events.get(0)[1]);
        assertEquals(Map.of("eventValue", "noData"), ShadowAppsFlyer.events.get(1)[1]);
        assertEquals(Map.of("eventValue", "noData"), ShadowAppsFlyer.events.get(2)[1]);
    }

    @Test
    public void reportFirebaseData() {
        launch().reportFirebaseData("ev", "{\"k\":\"v\",\"m\":\"w\"}");
        activity.reportFirebaseData("ev", "");
        activity.reportFirebaseData("ev", "{bad");
        // Reads the lines logged under the FirebaseAnalytics tag: the event name with each
        // key=value pair, or key=null when the JSON is empty or malformed.
        String[] logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).toArray(String[]::new);
        assertArrayEquals(new String[]{"ev k=v m=w", "ev key=null", "ev key=null"}, logged);
    }

    @Test
    public void countryCodeAndFullScreen() {
        assertEquals("US", launch().getCountryCode());
        // Gaining focus sets the window's fullscreen flag and the fullscreen, hide-navigation and
        // sticky immersive UI flags, which are checked together through a mask.
        activity.onWindowFocusChanged(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int ui = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(ui, activity.getWindow().getDecorView().getSystemUiVisibility() & ui);
    }
}
