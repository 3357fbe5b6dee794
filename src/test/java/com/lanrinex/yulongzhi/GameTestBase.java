package com.lanrinex.yulongzhi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.torrora.android.sdk.billing.GooglePlayHelper;
import com.torrora.android.sdk.service.AccountService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServer;

/**
 * Starts the stand-in server, points the settings at it and launches MainActivity as Unity does.
 * AppsFlyer's events are recorded instead of sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.ShadowAppsFlyer.class, instrumentedPackages = "com.appsflyer")
public abstract class GameTestBase {
    protected StandInServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        pointAt(server);
        UnityPlayer.sentMessages.clear();
        ShadowAppsFlyer.events.clear();
        BillingClient.reset();
        // The SDK's singletons outlive a test; start each one signed out with a new billing client.
        AccountService.getInstance().getUserManager().setUserData(null);
        GooglePlayHelper.getInstance().billingClient = null;
        GooglePlayHelper.getInstance().setListener(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pointAt(StandInServer target) {
        System.setProperty("qg.api_url", target.url());
        System.setProperty("jm.check_token_url", target.url() + "/login.php");
        System.setProperty("jm.active_url", target.url() + "/v2/system/init");
    }

    /** Launches MainActivity and waits for the SDK's init to reach Unity (or fail). */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while background threads post to it, until done holds (at most 10 s). */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for about a second, for steps whose result is that nothing happens. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What Unity was sent, each as "method data". */
    protected static List<String> unity() {
        List<String> sent = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                sent.add(m[1] + " " + m[2]);
            }
        }
        return sent;
    }

    protected void login() {
        activity.login();
        await(() -> unity().stream().anyMatch(m -> m.startsWith("OnLoginSuc")));
    }

    /** Records AppsFlyer's events: name and values. */
    @Implements(className = "com.appsflyer.AppsFlyerLibCore")
    public static class ShadowAppsFlyer {
        public static final List<Object[]> events = new ArrayList<>();

        @Implementation
        protected void trackEvent(Context context, String name, Map<String, Object> values) {
            events.add(new Object[]{name, values});
        }
    }
}
