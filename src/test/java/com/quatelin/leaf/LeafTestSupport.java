package com.quatelin.leaf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.custom.Global;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ledcontroller.LedController;

/**
 * The host's part of a run: Wi-Fi connected with the loopback address as its gateway, the
 * controller stand-in listening at the app's port setting, and the app started from its launcher.
 */
public abstract class LeafTestSupport {

    protected LedController controller;

    @Before
    public void resetApp() {
        Global.m_WiFi_Com = null;
        Global.mReceive = null;
        Global.connected = false;
        Global.RF_version = "00000000";
        Global.m_GID = "0000";
        hostWifi(true);
    }

    @After
    public void stopConnection() throws Exception {
        SCREENS.clear();
        Thread receiver = Global.mReceive;
        Global.fProjectEnd = true;
        if (Global.m_WiFi_Com != null) {
            Global.m_WiFi_Com.DisconnectWiFi();
        }
        if (controller != null) {
            controller.close();
        }
        if (receiver != null) {
            receiver.join(5000);
        }
    }

    protected void startController(String rfVersion) throws Exception {
        controller = new LedController(0, rfVersion, false);
        Global.m_etPortAddr = String.valueOf(controller.port());
    }

    /** The frames the controller received after the first count of them. */
    protected List<String> framesAfter(int count) {
        List<String> frames = controller.received();
        return frames.subList(count, frames.size());
    }

    protected static void hostWifi(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, low byte first as Formatter reads it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Starts the activity that the manifest names as the launcher. */
    protected static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<Activity, ActivityController<?>>();

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** Finishes the screen on top and comes back to the one below it. */
    protected static void back(Activity top, Activity below) {
        top.finish();
        SCREENS.get(below).pause().stop().restart().start().resume();
        idle();
    }

    /** Opens the screen that the activity asked for last, as the system would. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return start(intent);
    }

    /** The home screen, reached from the launcher's Connect button. */
    protected static MainActivity home() throws Exception {
        Activity scan = launch();
        scan.findViewById(R.id.btn_connect).performClick();
        return next(scan);
    }

    /** Presses a home-screen button and opens the screen the connection hands on. */
    protected <T extends Activity> T open(MainActivity home, int button) throws Exception {
        home.findViewById(button).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, "screen opened");
        return next(home);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** The message of the alert dialog shown last, or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Whether a text view on the screen shows the text. */
    protected static boolean hasText(Activity activity, String text) {
        return textCount(activity, text) > 0;
    }

    /** How many text views on the screen show the text. */
    protected static int textCount(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            idle();
            Thread.sleep(10);
        }
    }
}
