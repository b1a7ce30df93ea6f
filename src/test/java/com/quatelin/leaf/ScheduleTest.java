/*
 * Checks the preset schedule screens against the test controller: the title and table each preset
 * selects, the charts of default and edited hourly levels, the hourly slider screen for each
 * channel with its save and reset, and the frames a send produces for each controller version.
 * clone starts the controller, opens the preset screen and then the clone schedule. It keeps home
 * and preset in fields so that a test can go back through them later. stored reads the saved
 * hourly levels straight from the app database, showing what the screens wrote.
 */
package com.quatelin.leaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.quatelin.leaf.activity.CustomScheduleActivity;
import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.activity.PowerSettingsActivity;
import com.quatelin.leaf.custom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The presets, their charts, reset, sending a schedule and the hourly power settings. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends LeafTestSupport {

    /**
     * Set by clone; the power settings test reopens the clone schedule through preset, and the
     * version one test opens the settings screen from home.
     */
    private MainActivity home;
    private Activity preset;

    private CustomScheduleActivity clone(String rfVersion) throws Exception {
        startController(rfVersion);
        home = home();
        preset = open(home, R.id.btn_preset);
        click(preset, R.id.btn_clone);
        return next(preset);
    }

    /**
     * Reads the first data set of a line chart as whole numbers, one per entry, in entry order.
     */
    private static List<Integer> chart(Activity a, int id) {
        LineDataSet set = ((LineChart) a.findViewById(id)).getData().getDataSetByIndex(0);
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            values.add((int) set.getEntryForIndex(i).getVal());
        }
        return values;
    }

    /**
     * Boxes an int array into a list so that it compares equal with chart values and with the
     * Global schedule lists.
     */
    private static List<Integer> row(int[] values) {
        List<Integer> list = new ArrayList<Integer>();
        for (int v : values) {
            list.add(v);
        }
        return list;
    }

    /**
     * Returns the intensity text of one category row of a schedule table; a matching row must
     * exist, because the cursor is read right after moveToFirst. The text holds the hourly levels
     * joined by dashes; as the tests show, category 0 holds grow and category 1 holds vegetative.
     */
    private static String stored(String table, int category) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Global.STR_APP_PATH + "leaf.db", null, SQLiteDatabase.OPEN_READONLY);
        // Only the category is bound as a parameter; the table name is joined into the SQL. The
        // cursor closes before the finally block closes the database.
        try (Cursor c = db.rawQuery("SELECT intensity FROM " + table + " WHERE category = ?", new String[]{String.valueOf(category)})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void eachPresetOpensItsTitledScheduleWithItsTable() throws Exception {
        startController("31303230");
        Activity preset = open(home(), R.id.btn_preset);
        int[] buttons = {R.id.btn_custom, R.id.btn_seedling, R.id.btn_clone, R.id.btn_vegetative, R.id.btn_flowering, R.id.btn_fruit};
        String[] names = {"Custom", "Seedling", "Clone", "Vegetative", "Flowering", "Fruiting"};
        // Each click opens a new schedule screen from the same preset screen; the title and the
        // selected table both derive from the preset's name, lower-cased for the table.
        for (int i = 0; i < 6; i++) {
            click(preset, buttons[i]);
            Activity schedule = next(preset);
            assertEquals(names[i] + " Schedule", ((TextView) schedule.findViewById(R.id.txt_title)).getText().toString());
            assertEquals("tbl_" + names[i].toLowerCase() + "_schedule", Global.selectedTable);
        }
    }

    @Test
    public void chartsDrawThePresetDefaultsForEmptyRows() throws Exception {
        CustomScheduleActivity schedule = clone("31303230");

        // With nothing stored yet, each chart draws row 3 of its channel's default table.
        assertEquals(row(Global.igrow[3]), chart(schedule, R.id.chart_grow));
        assertEquals(row(Global.ivegetative[3]), chart(schedule, R.id.chart_vegetative));
        assertEquals(row(Global.iflower[3]), chart(schedule, R.id.chart_flowering));
        assertEquals(row(Global.iultra[3]), chart(schedule, R.id.chart_ultra));
        assertEquals(row(Global.iinfrared[3]), chart(schedule, R.id.chart_infrared));
        // Hour 6 of the grow defaults is 30, the value the version two send encodes for that hour.
        assertEquals(30, (int) Global.arr_grow_schedule.get(6));
    }

    @Test
    public void eachChannelButtonOpensItsHourlySlidersInItsColour() throws Exception {
        CustomScheduleActivity schedule = clone("31303230");
        int[] buttons = {R.id.btn_grow, R.id.btn_vegetative, R.id.btn_flowering, R.id.btn_ultra_violet, R.id.btn_infrared};
        int[] colours = {R.color.colorGrow, R.color.colorVegetative, R.color.colorFlowering, R.color.colorUltra, R.color.colorInfrared};
        for (int i = 0; i < 5; i++) {
            click(schedule, buttons[i]);
            PowerSettingsActivity power = next(schedule);
            ListView list = power.findViewById(R.id.list_slider);
            idle();
            // 25 rows: one per hour plus a last row, which the power settings test shows holds the
            // reset button.
            assertEquals(25, list.getAdapter().getCount());
            // Row 6's percentage text takes the colour of the channel that was opened.
            TextView hour = list.getChildAt(6).findViewById(R.id.txt_slide_value);
            assertEquals(power.getColor(colours[i]), hour.getCurrentTextColor());
        }
    }

    @Test
    public void powerSettingsEditSaveRedrawResetAndScheduleReset() throws Exception {
        CustomScheduleActivity schedule = clone("31303230");
        click(schedule, R.id.btn_vegetative);
        PowerSettingsActivity power = next(schedule);
        ListView list = power.findViewById(R.id.list_slider);
        idle();

        View hour3 = list.getChildAt(3);
        // Clicking an hour title selects that row: its value turns opaque and the other rows drop
        // to half alpha.
        hour3.findViewById(R.id.txt_hour_title).performClick();
        idle();
        assertEquals(1.0f, list.getChildAt(3).findViewById(R.id.txt_hour_value).getAlpha(), 0);
        assertEquals(0.5f, list.getChildAt(0).findViewById(R.id.txt_hour_value).getAlpha(), 0);
        ((SeekBar) list.getChildAt(3).findViewById(R.id.seekbar)).setProgress(77);
        assertEquals("77%", ((TextView) list.getChildAt(3).findViewById(R.id.txt_slide_value)).getText().toString());

        // Saving updates both the in-memory vegetative schedule and its database row; hour 6 keeps
        // the preset's 50.
        click(power, R.id.btn_save);
        assertEquals("Successfully Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(77, (int) Global.arr_veget_schedule.get(3));
        assertTrue(stored("tbl_clone_schedule", 1).startsWith("0-0-0-77-0-0-50-"));
        ((SeekBar) list.getChildAt(3).findViewById(R.id.seekbar)).setProgress(66);
        click(power, R.id.btn_save);
        assertTrue(stored("tbl_clone_schedule", 1).startsWith("0-0-0-66-0-0-50-"));
        // Back on the schedule, the vegetative chart redraws with the saved hour 3.
        back(power, schedule);
        assertEquals(66, (int) chart(schedule, R.id.chart_vegetative).get(3));
        // A newly opened clone schedule draws the same saved values.
        click(preset, R.id.btn_clone);
        assertEquals(Global.arr_veget_schedule, chart(next(preset), R.id.chart_vegetative));

        // The list still belongs to the power settings screen; scrolling to row 24 makes the reset
        // row its last child.
        list.setSelection(24);
        idle();
        // The row reset sets every hour to DEFAULT_SCHEDULE_VAL and stores 24 values of 50.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_reset).performClick();
        idle();
        for (int v : Global.arr_veget_schedule) {
            assertEquals(Global.DEFAULT_SCHEDULE_VAL, v);
        }
        assertTrue(stored("tbl_clone_schedule", 1).matches("(50-){23}50"));

        // The schedule reset returns the vegetative chart, list and stored row to the preset
        // defaults, and the grow row as well, whose hour 6 is 30 again.
        click(schedule, R.id.btn_reset);
        assertEquals(row(Global.ivegetative[3]), chart(schedule, R.id.chart_vegetative));
        assertEquals(row(Global.ivegetative[3]), Global.arr_veget_schedule);
        assertTrue(stored("tbl_clone_schedule", 1).startsWith("0-0-0-0-0-0-50-"));
        assertTrue(stored("tbl_clone_schedule", 0).startsWith("0-0-0-0-0-0-30-"));
    }

    private void waitForResult(CustomScheduleActivity schedule) throws InterruptedException {
        // A send ends either with the blur shown over a result or, when no reply comes, with the
        // screen finishing; the wait accepts both outcomes.
        waitFor(() -> schedule.findViewById(R.id.img_blur).getVisibility() == View.VISIBLE || schedule.isFinishing(), "send result");
    }

    @Test
    public void versionTwoSendsClockFortyEightRecordsAndPlaysFromZero() throws Exception {
        CustomScheduleActivity schedule = clone("31303230");
        int before = controller.received().size();

        click(schedule, R.id.btn_send);
        waitForResult(schedule);

        List<String> frames = framesAfter(before);
        // Set time, start download, 48 records, end download, then play.
        assertEquals(1 + 1 + 48 + 1 + 1, frames.size());
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Set_Time));
        // The start frame carries the record count low byte first: 30 00 is 48.
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Start_Download_Schedule + "0101" + "03" + "3000"));
        // hour 6 of the clone preset: flowering 20, grow 30, infrared 0, ultraviolet 0, vegetative 50
        assertTrue(frames.get(2 + 12).startsWith("01" + Global.Command_Send_Pattern + "0C00" + "334C00007F"));
        assertTrue(frames.get(50).startsWith("01" + Global.Command_End_Download_Schedule + "0101" + "03" + "3000"));
        // Version two plays from record 0 regardless of the current hour.
        assertTrue(frames.get(51).startsWith("01" + Global.Command_Play_2_Schedule + "0101" + "03" + "00" + "0000"));
        assertTrue(hasText(schedule, "Sent successfully"));
    }

    private void answerDays(String days) {
        // The days prompt is the latest alert dialog; its custom view is the text field that takes
        // the answer, which the positive button confirms.
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(days);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void versionOneAsksDaysRefusesBadOnesAndSendsDaysOfRecords() throws Exception {
        CustomScheduleActivity schedule = clone("31303130");
        Activity settings = open(home, R.id.btn_setting);
        click(settings, R.id.btlightoffid); // a version 1 controller pauses its schedule
        int before = controller.received().size();

        // Empty, zero and 251 fall outside 1 to 250: each one shows the prompt, is refused with a
        // toast and sends nothing.
        for (String bad : new String[]{"", "0", "251"}) {
            click(schedule, R.id.btn_send);
            assertEquals("Please enter between 1-250 days", dialogMessage());
            answerDays(bad);
            assertEquals("Please enter between 1-250 days.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, controller.received().size());

        click(schedule, R.id.btn_send);
        // Two days make 96 records: 0x60 in the start and end frames, numbered 0 to 95 (5F is the
        // last) at frames 4 to 99.
        answerDays("2");
        waitForResult(schedule);

        List<String> frames = framesAfter(before);
        // Version one asks for the play status and replays the schedule before setting the time
        // and downloading.
        assertTrue(frames.get(0).startsWith("01" + Global.Command_Request_Play_Status + "0101" + "03"));
        assertTrue(frames.get(1).startsWith("01" + Global.Command_Replay_Schedule + "0101" + "03"));
        assertTrue(frames.get(2).startsWith("01" + Global.Command_Set_Time));
        assertTrue(frames.get(3).startsWith("01" + Global.Command_Start_Download_Schedule + "0101" + "03" + "6000"));
        assertTrue(frames.get(4 + 95).startsWith("01" + Global.Command_Send_Pattern + "5F00"));
        assertTrue(frames.get(100).startsWith("01" + Global.Command_End_Download_Schedule + "0101" + "03" + "6000"));
        // Version one plays from the record of the controller's current hour, at two records per
        // hour: hour 20 gives 40, written 2800.
        String start = String.format("%02X00", Global.c_hour * 2);
        assertTrue(frames.get(101).startsWith("01" + Global.Command_Play_Schedule + "0101" + "03" + start));
        // Four frames before the records, then 96 records, then end and play make 102.
        assertEquals(102, frames.size());
        assertTrue(hasText(schedule, "Sent successfully"));
    }

    @Test
    public void sendWithoutReplyClosesScreenAndMarksConnectionLost() throws Exception {
        CustomScheduleActivity schedule = clone("31303230");
        // With the controller closed no reply comes, so the screen closes itself and the shared
        // connected flag turns false.
        controller.close();

        click(schedule, R.id.btn_send);
        waitForResult(schedule);

        assertTrue(schedule.isFinishing());
        assertFalse(Global.connected);
    }
}
