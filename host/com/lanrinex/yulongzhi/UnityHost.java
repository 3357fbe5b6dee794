// Stand-in for the Unity host: starts the game's activity and calls its methods as Unity would.
package com.lanrinex.yulongzhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.me.tool.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs under Robolectric's runner, so MainActivity gets a simulated Android environment in a plain
 * JVM; main starts this same test through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Set once in run and never replaced; every non-static call is invoked on it, and it is passed
     * for each Context parameter.
     */
    private MainActivity activity;
    /**
     * Counts of toasts and dialogs already printed, so each settleAndPrint prints only the ones
     * shown since the previous call.
     */
    private int toastsSeen;
    private int dialogsSeen;

    public static void main(String[] args) {
        // Runs the single test; each failure's trace is printed and the exit code is 0 only when
        // the test passed.
        Result result = JUnitCore.runClasses(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failure: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        standin.StandInServer server = standin.StandInServer.start();
        System.setProperty("qg.api_url", server.url());
        System.setProperty("jm.check_token_url", server.url() + "/login.php");
        System.setProperty("jm.active_url", server.url() + "/v2/system/init");
        // The server is started and its address put in these system properties before the activity
        // is built, so anything that reads them while the activity sets up already sees the local
        // server.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleAndPrint();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Each non-blank stdin line is one JSON array, the method name followed by its arguments;
        // the loop and the server end when input ends.
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                call(new JSONArray(line));
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Settles even after an error, so work the failed call had already posted is still run
            // and printed.
            settleAndPrint();
        }
        server.stop();
    }

    /** Calls MainActivity's method, or DeviceUtil's static one, named by element 0 of the line. */
    private void call(JSONArray line) throws Exception {
        String name = line.getString(0);
        // The "DeviceUtil." prefix selects DeviceUtil, where only static methods are matched,
        // since there is no instance to call them on.
        boolean tool = name.startsWith("DeviceUtil.");
        Class<?> owner = tool ? DeviceUtil.class : MainActivity.class;
        String methodName = tool ? name.substring("DeviceUtil.".length()) : name;
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(methodName) || (tool && !Modifier.isStatic(m.getModifiers()))) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // Context parameters are filled with the activity rather than read from the line, so
            // they do not count as JSON arguments: for (Context, String), ["name","a"] gives 1 + 1
            // = 2 parameters, a match.
            int contexts = 0;
            for (Class<?> t : types) {
                if (Context.class.isAssignableFrom(t)) {
                    contexts++;
                }
            }
            // Overloads are told apart only by argument count, and the first match in getMethods
            // order wins.
            if (types.length != line.length() - 1 + contexts) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 1;
            for (int i = 0; i < types.length; i++) {
                // next moves only for non-Context parameters, so the JSON arguments fill the
                // remaining parameters left to right.
                values[i] = Context.class.isAssignableFrom(types[i]) ? activity : convert(line, next++, types[i]);
            }
            Object result = m.invoke(tool ? null : activity, values);
            if (m.getReturnType() != void.class) {
                // Void methods print nothing; a null result prints as "null".
                System.out.println("return: " + result);
            }
            return;
        }
        // Reached when no public method has that name and argument count.
        throw new NoSuchMethodException(name + " with " + (line.length() - 1) + " arguments");
    }

    /** Converts a JSON argument to a parameter type, as Unity's AndroidJavaObject.Call does. */
    private static Object convert(JSONArray line, int i, Class<?> type) throws Exception {
        // JSON null gives a null string; a number or boolean is turned into its text, so 5 becomes
        // "5".
        if (type == String.class || type == CharSequence.class) {
            return line.isNull(i) ? null : String.valueOf(line.get(i));
        }
        Object v = line.get(i);
        if (type == boolean.class || type == Boolean.class) {
            // Any value that is not a JSON boolean is parsed, so "TRUE" gives true and anything
            // else false.
            return v instanceof Boolean ? v : Boolean.parseBoolean(v.toString());
        }
        // Numbers given as strings are parsed; a fraction passed to an integer is cut off.
        BigDecimal n = new BigDecimal(v.toString().trim());
        // BigDecimal keeps "3.9" exact and intValue cuts it to 3; text that is not a number
        // throws, and run prints that as an error.
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        // Parameters of any other type, such as arrays or objects, cannot be given from a line.
        throw new IllegalArgumentException("unsupported parameter type " + type.getName());
    }

    /** Runs the main looper until nothing new has happened for about 1 s (at most 15 s), then prints what is new. */
    private void settleAndPrint() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Starts at -1 so the first count always differs and opens a quiet period.
        int last = -1;
        while (System.currentTimeMillis() - start < 15000) {
            try {
                // The looper's clock moves with real time, so delayed posts run too.
                looper.idleFor(Duration.ofMillis(50));
            } catch (RuntimeException e) {
                // A task on the main looper threw: printed like an exception from a call.
                System.out.println("error: " + e);
            }
            // The sum of sent messages, toasts and dialogs stands for new activity; a change, or
            // tasks still queued on the looper, restarts the one-second quiet wait.
            int seen = UnityPlayer.sentMessages.size() + shownToasts().size() + ShadowDialog.getShownDialogs().size();
            long now = System.currentTimeMillis();
            if (seen != last || !looper.isIdle()) {
                last = seen;
                quietSince = now;
            } else if (now - quietSince >= 1000) {
                break;
            }
            // The real sleep lets background threads, such as network requests, finish and post
            // their results to the main looper.
            Thread.sleep(50);
        }
        // Each UnitySendMessage is printed by the UnityPlayer stand-in as it is sent.
        List<Toast> toasts = shownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast's text is read from a field of its shadow by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + describe(dialogs.get(dialogsSeen)));
        }
        // Flushed so a process reading the output sees this call's results before sending the next
        // line.
        System.out.flush();
    }

    private static List<Toast> shownToasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    /**
     * Non-alert dialogs show only their class and whether they are showing; alerts show title,
     * message and the labels of visible buttons in positive, negative, neutral order.
     */
    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return dialog.getClass().getName() + " showing=" + dialog.isShowing();
        }
        AlertDialog alert = (AlertDialog) dialog;
        ShadowAlertDialog shadow = shadowOf(alert);
        List<String> buttons = new ArrayList<>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = alert.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                buttons.add(button.getText().toString());
            }
        }
        return "title=" + shadow.getTitle() + " message=" + shadow.getMessage() + " buttons=" + buttons;
    }
}
