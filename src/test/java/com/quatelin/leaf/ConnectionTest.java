/*
 * Each test starts from the launcher through the helpers in LeafTestSupport, with a controller
 * listening on loopback at the app's port setting. The home-screen buttons finish their work
 * asynchronously, so tests poll with waitFor or open until the dialog or the next screen appears.
 * They check the shared state in Global afterwards: the connected flag, the controller's version
 * and group id, and the receiver thread.
 */
package com.quatelin.leaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.activity.ManualActivity;
import com.quatelin.leaf.custom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

/** Connecting from the home screen, and leaving the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends LeafTestSupport {

    @Test
    public void homeButtonConnectsAsksVersionSetsClockAndOpensScreen() throws Exception {
        // The version string the controller answers with, checked back in Global.RF_version.
        startController("31303230");
        MainActivity home = home();

        Activity manual = open(home, R.id.btn_manual);

        assertTrue(manual instanceof ManualActivity);
        assertTrue(Global.connected);
        assertEquals("31303230", Global.RF_version);
        assertEquals("0101", Global.m_GID);
        List<String> frames = controller.received();
        // Order matters: the version request goes out first to the broadcast id, and the clock set
        // follows, addressed to the group id learned from the reply.
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Version_Request + Global.Command_Broadcast));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Set_Time + "0101"));
    }

    @Test
    public void withoutWifiOnlyAToastShows() throws Exception {
        // With the host's Wi-Fi reported as down, the click ends in a toast and opens no screen.
        hostWifi(false);
        MainActivity home = home();

        home.findViewById(R.id.btn_preset).performClick();
        idle();

        assertEquals("Wifi is not connected !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutControllerTheConnectionErrorDialogShows() throws Exception {
        startController("31303230");
        // Closing the listener before the click makes the connection attempt fail.
        controller.close();
        MainActivity home = home();

        home.findViewById(R.id.btn_setting).performClick();
        // The dialog appears only after the failed attempt reports back, so the test polls for it.
        waitFor(() -> home.getString(R.string.connecterror).equals(dialogMessage()), "error dialog");

        assertFalse(Global.connected);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void controllerThatNeverAnswersOpensNoScreen() throws Exception {
        // This socket accepts the connection but never answers, so the connect succeeds while no
        // reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Global.m_etPortAddr = String.valueOf(silent.getLocalPort());
            MainActivity home = home();

            home.findViewById(R.id.btn_manual).performClick();
            waitFor(() -> home.getString(R.string.connecterror).equals(dialogMessage()), "error dialog");
            // After the sleep, idle delivers any late message, so a screen opened late would still
            // fail the assertion.
            Thread.sleep(4000); // past the clock set's wait for a reply
            idle();

            assertFalse(Global.connected);
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void droppedConnectionEndsTheReceiver() throws Exception {
        startController("31303230");
        open(home(), R.id.btn_manual);
        // Kept in a local because Global.mReceive is cleared when the receiver ends.
        Thread receiver = Global.mReceive;

        controller.close();

        // A 5 s limit, after which the test checks that the thread really ended.
        receiver.join(5000);
        assertFalse(receiver.isAlive());
        assertNull(Global.mReceive);
    }

    @Test
    public void leavingScanScreenStopsReceiverAndClosesSocket() throws Exception {
        startController("31303230");
        Activity scan = launch();
        scan.findViewById(R.id.btn_connect).performClick();
        MainActivity home = next(scan);
        open(home, R.id.btn_manual);
        Thread receiver = Global.mReceive;
        assertNotNull(receiver);

        // The scan screen is still alive under home, so going back from it here should stop the
        // receiver and drop the socket.
        scan.onBackPressed();

        receiver.join(5000);
        assertFalse(receiver.isAlive());
        assertNull(Global.mReceive);
        assertNull(Global.m_WiFi_Com.socket);
    }
}
