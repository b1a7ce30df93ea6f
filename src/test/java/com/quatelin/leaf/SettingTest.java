/*
 * Checks the settings screen against the test controller: the stored preferences and controller
 * state shown on open, master and slave mode, setting group IDs and refusing bad ones, lights on
 * and off with the frames they send, time sync and the temperature read. settings starts the
 * controller with the given rfVersion and opens the screen from home. preferences reads the same
 * shared preferences file the screen uses, so each test can compare screen text, frames and stored
 * values.
 */
package com.quatelin.leaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatelin.leaf.activity.SettingActivity;
import com.quatelin.leaf.custom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.List;

/** The settings screen against the controller. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends LeafTestSupport {

    private SettingActivity settings(String rfVersion) throws Exception {
        startController(rfVersion);
        return open(home(), R.id.btn_setting);
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static void type(SettingActivity s, int id, String value) {
        ((EditText) s.findViewById(id)).setText(value);
    }

    /**
     * The app's own preferences file; the screen shows slavegid, mastergid and date from it and
     * writes them after a change.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Global.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void openingShowsStoredValuesAndControllerState() throws Exception {
        // commit writes synchronously before the screen opens, so the fields can only come from
        // these values.
        preferences().edit().putString("slavegid", "7").putString("mastergid", "8").putString("date", "2026/1/2 3:4:5").commit();

        SettingActivity s = settings("31303230");

        assertEquals("7", text(s, R.id.etslavegid));
        assertEquals("8", text(s, R.id.etmasterid));
        assertEquals("2026/1/2 3:4:5", text(s, R.id.idetdate));
        // The current ID field, mode option, sync button and the temperature and version labels
        // reflect the controller; the labels carry a prefix, which is why endsWith is used.
        assertEquals("1", text(s, R.id.etvgid));
        assertTrue(((RadioButton) s.findViewById(R.id.optionMater)).isChecked());
        assertTrue(s.findViewById(R.id.btsyncid).isEnabled());
        assertTrue(text(s, R.id.tvtempid).endsWith("25"));
        assertTrue(text(s, R.id.tvversionid).endsWith("1020"));
    }

    @Test
    public void slaveModeIsSetOnControllerAndReadBackOnReopen() throws Exception {
        SettingActivity s = settings("31303230");

        // Choosing slave sets the mode on the controller, confirms with a toast and disables time
        // sync.
        click(s, R.id.optionSlave);

        assertEquals("Set Slave Mode successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(s.findViewById(R.id.btsyncid).isEnabled());
        // A fresh screen reads slave mode back from the controller and disables the read current
        // ID button.
        SettingActivity reopened = open(home(), R.id.btn_setting);
        assertTrue(((RadioButton) reopened.findViewById(R.id.optionSlave)).isChecked());
        assertFalse(reopened.findViewById(R.id.btoldgid).isEnabled());

        click(reopened, R.id.optionMater);
        assertEquals("Set Master Mode successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(reopened.findViewById(R.id.btoldgid).isEnabled());
    }

    @Test
    public void newGroupIdGoesToSlaveThenMasterAndIsReadBack() throws Exception {
        SettingActivity s = settings("31303230");
        int before = controller.received().size();

        // 200 goes out as byte C8 after the 0101 field, first to the slave and then to the master,
        // and both preference keys store it.
        type(s, R.id.etnewgid, "200");
        click(s, R.id.btnewgidassign);

        List<String> frames = framesAfter(before);
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Change_Slave_GID + "0101C801"));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Change_Master_GID + "0101C801"));
        assertEquals("200", preferences().getString("slavegid", ""));
        assertEquals("200", preferences().getString("mastergid", ""));

        // Reading the current ID back shows the new 200.
        click(s, R.id.btoldgid);
        assertEquals("Get current GID successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(s, R.id.etvgid));
    }

    @Test
    public void slaveAndMasterGroupIdsAreSetAlone() throws Exception {
        SettingActivity s = settings("31303230");
        int before = controller.received().size();

        type(s, R.id.etslavegid, "12");
        click(s, R.id.btgidassign);
        type(s, R.id.etmasterid, "13");
        click(s, R.id.btmasterassign);

        List<String> frames = framesAfter(before);
        // Each assign button sends exactly one frame for its own role: 12 is 0C and 13 is 0D.
        assertEquals(2, frames.size());
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Change_Slave_GID + "01010C01"));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Change_Master_GID + "01010D01"));
        assertEquals("12", preferences().getString("slavegid", ""));
        assertEquals("13", preferences().getString("mastergid", ""));
    }

    @Test
    public void emptyOrTooLargeGroupIdsAreRefusedUnsent() throws Exception {
        SettingActivity s = settings("31303230");
        int before = controller.received().size();

        type(s, R.id.etnewgid, "");
        click(s, R.id.btnewgidassign);
        assertEquals("Please Enter new Group ID.", ShadowToast.getTextOfLatestToast());

        // IDs must be below 255, so 255 itself is refused.
        type(s, R.id.etslavegid, "255");
        click(s, R.id.btgidassign);
        assertEquals("Please Enter new Group ID again.The Group ID must smaller than 255", ShadowToast.getTextOfLatestToast());

        type(s, R.id.etmasterid, "");
        click(s, R.id.btmasterassign);
        assertEquals("Please Enter new Group ID.", ShadowToast.getTextOfLatestToast());

        // Too many digits for a number: refused like a value from 255 up, on each of the three.
        int[][] fields = {{R.id.etnewgid, R.id.btnewgidassign}, {R.id.etslavegid, R.id.btgidassign}, {R.id.etmasterid, R.id.btmasterassign}};
        for (int[] field : fields) {
            type(s, field[0], "99999999999");
            click(s, field[1]);
            assertEquals("Please Enter new Group ID again.The Group ID must smaller than 255", ShadowToast.getTextOfLatestToast());
        }

        // None of the refused cases sends a frame.
        assertEquals(before, controller.received().size());
    }

    @Test
    public void lightsOnSendsCheckedChannelsAfterStopAndAllOffSendsZeros() throws Exception {
        SettingActivity s = settings("31303230");
        int before = controller.received().size();

        ((CheckBox) s.findViewById(R.id.ckid1)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.ckid3)).setChecked(true);
        // Lights on stops the schedule, then sends five channel bytes, FF for each checked box
        // (here 1 and 3) and 00 for the rest, followed by five zero bytes.
        click(s, R.id.btlightoonid);
        // Lights off sends another stop, then all ten bytes as zero.
        click(s, R.id.btlightoffid);

        List<String> frames = framesAfter(before);
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Stop_Schedule + "010100"));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Light + "0101" + "FF00FF0000" + "0000000000"));
        assertTrue(frames.get(2).startsWith("01" + Global.Command_Stop_Schedule));
        assertTrue(frames.get(3).startsWith("01" + Global.Command_Light + "0101" + "00000000000000000000"));
        // Neither action brings up the connect error dialog.
        assertNotEquals(s.getString(R.string.connecterror), dialogMessage());
    }

    @Test
    public void versionOneControllerPausesBeforeLights() throws Exception {
        SettingActivity s = settings("31303130");
        int before = controller.received().size();

        // With this test's controller version, the first frame pauses the schedule instead of
        // stopping it.
        click(s, R.id.btlightoffid);

        List<String> frames = framesAfter(before);
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Pause_Schedule + "010100"));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Light));
    }

    @Test
    public void timeSyncSetsReadsBackShowsAndStoresDate() throws Exception {
        SettingActivity s = settings("31303230");
        // A minute that turns during the round trip counts as not synchronized.
        while (LocalTime.now().getSecond() > 50) {
            Thread.sleep(200);
        }

        // Sync sets the controller clock and then reads it back, so the last frame sent is the
        // read.
        click(s, R.id.btsyncid);

        assertEquals("Time is synchronized successfully.", ShadowToast.getTextOfLatestToast());
        String date = text(s, R.id.idetdate);
        // Date parts are not zero-padded, so every part except the year may have one or two
        // digits.
        assertTrue(date, date.matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}"));
        // The shown date is also stored under the date key.
        assertEquals(date, preferences().getString("date", ""));
        List<String> frames = controller.received();
        assertTrue(frames.get(frames.size() - 1).startsWith("01" + Global.Command_Read_Time));
    }

    @Test
    public void checkShowsTemperatureThatFollowsTheLights() throws Exception {
        SettingActivity s = settings("31303230");
        // With all five channels on, the reported temperature rises from the 25 seen at open to
        // 30.
        for (int id : new int[]{R.id.ckid1, R.id.ckid2, R.id.ckid3, R.id.ckid4, R.id.ckid5}) {
            ((CheckBox) s.findViewById(id)).setChecked(true);
        }
        click(s, R.id.btlightoonid);

        click(s, R.id.btcheckid);

        assertEquals("Get temperature and version successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(s, R.id.tvtempid).endsWith("30"));
        assertTrue(text(s, R.id.tvversionid).endsWith("1020"));
    }

    @Test
    public void actionsWithoutConnectionShowTheErrorDialogAndSendNothing() throws Exception {
        startController("31303230");
        // Started directly instead of through home, the screen has no connection: sync shows the
        // connect error and no frame reaches the controller.
        SettingActivity s = start(new android.content.Intent(home(), SettingActivity.class));

        click(s, R.id.btsyncid);

        assertEquals(s.getString(R.string.connecterror), dialogMessage());
        assertTrue(controller.received().isEmpty());
    }
}
