/*
 * Drives the manual light screen against the test controller. The first test checks the five
 * channel levels shown on open, then edits them with simulated drags on the number picker and
 * touches on the arc, and checks that leaving stores the edits. The second test checks the two
 * frames each send produces and how long the result and blur stay up. The third test checks that
 * sending without a connection, or without a reply, shows the connect error dialog.
 */
package com.quatelin.leaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.activity.ManualActivity;
import com.quatelin.leaf.custom.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The manual levels, and sending them to the controller. */
@RunWith(RobolectricTestRunner.class)
public class ManualTest extends LeafTestSupport {

    /**
     * Value labels in channel order grow, vegetative, flowering, ultraviolet, infrared; the loaded
     * and saved arrays below follow this order.
     */
    private static final int[] VALUES = {R.id.txt_grow_value, R.id.txt_veget_value, R.id.txt_flowering_value,
            R.id.txt_ultra_value, R.id.txt_infra_value};

    private static String value(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends one synthetic touch with equal down and event times and no meta state; the event is
     * recycled after dispatch because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the picker by whole rows: a positive count moves to higher values. */
    private static void pick(View picker, int rows) {
        // One row is a fifth of the picker height, so a drag of that many rows moves the selection
        // by that many; the finger starts mid-height and moves up for positive counts.
        float row = picker.getHeight() / 5f;
        float middle = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, middle);
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() / 2f, middle - rows * row);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 2f, middle - rows * row);
        idle();
    }

    @Test
    public void levelsLoadSelectEditKeepArcAndPickerInStepAndSaveOnBack() throws Exception {
        startController("31303230");
        MainActivity home = home();
        ManualActivity manual = open(home, R.id.btn_manual);
        idle();

        // Levels shown right after the screen opens, in the order of VALUES.
        String[] loaded = {"60%", "50%", "80%", "10%", "20%"};
        for (int i = 0; i < 5; i++) {
            assertEquals(loaded[i], value(manual, VALUES[i]));
        }
        // Flowering starts as the selected channel, so its title is fully opaque.
        assertEquals(1.0f, manual.findViewById(R.id.txt_flowering_title).getAlpha(), 0);

        click(manual, R.id.btn_grow);
        assertEquals(1.0f, manual.findViewById(R.id.txt_grow_title).getAlpha(), 0);
        // Selecting grow makes its title opaque and dims the former selection to half alpha.
        assertEquals(0.5f, manual.findViewById(R.id.txt_flowering_title).getAlpha(), 0);
        View picker = manual.findViewById(R.id.picker_manual);
        pick(picker, 1);
        // One row up from 60% gives 61%.
        assertEquals("61%", value(manual, R.id.txt_grow_value));

        // A quarter turn of the arc is 25%; the picker follows it.
        View arc = manual.findViewById(R.id.seekArc);
        float half = Math.min(arc.getWidth(), arc.getHeight()) / 2f;
        // The touch lands on the rightmost point of the circle inscribed in the arc view, half its
        // smaller side from the centre.
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f + half, arc.getHeight() / 2f);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f + half, arc.getHeight() / 2f);
        assertEquals("25%", value(manual, R.id.txt_grow_value));
        // Two rows down from the 25% the arc set gives 23%, so the picker starts from the arc's
        // value.
        pick(picker, -2);
        assertEquals("23%", value(manual, R.id.txt_grow_value));

        click(manual, R.id.btn_infrared);
        // Five rows on infrared raise 20% to 25% and leave grow at 23%.
        pick(picker, 5);
        assertEquals("25%", value(manual, R.id.txt_infra_value));
        assertEquals("23%", value(manual, R.id.txt_grow_value));

        // Back must finish the screen and keep the edits, which reopening then shows.
        click(manual, R.id.btn_back);
        assertTrue(manual.isFinishing());

        ManualActivity again = open(home, R.id.btn_manual);
        String[] saved = {"23%", "50%", "80%", "10%", "25%"};
        for (int i = 0; i < 5; i++) {
            assertEquals(saved[i], value(again, VALUES[i]));
        }
    }

    @Test
    public void sendStopsScheduleLightsScaledLevelsAndShowsResultOverBlur() throws Exception {
        startController("31303230");
        ManualActivity manual = open(home(), R.id.btn_manual);
        // Frames sent while the screen opened are skipped by counting them first.
        int before = controller.received().size();

        // Pressed twice before the first result shows: both results show, and both go.
        manual.findViewById(R.id.btn_send).performClick();
        manual.findViewById(R.id.btn_send).performClick();

        List<String> frames = controller.received();
        assertTrue(frames.get(before).startsWith("01" + Global.Command_Stop_Schedule + "010101"));
        // flowering 80, grow 60, infrared 20, ultraviolet 10, vegetative 50, then five zero slots
        assertTrue(frames.get(before + 1).startsWith("01" + Global.Command_Light + "0101" + "CC9933197F" + "0000000000"));
        View blur = manual.findViewById(R.id.img_blur);
        // Each press shows its own result text, so the wait is for two of them while the blur is
        // shown.
        waitFor(() -> textCount(manual, "Sent successfully") == 2, "both results");
        assertEquals(View.VISIBLE, blur.getVisibility());

        // After 1.5 seconds the blur and both result texts are gone.
        idleFor(1500);
        assertEquals(View.GONE, blur.getVisibility());
        assertFalse(hasText(manual, "Sent successfully"));
    }

    @Test
    public void sendWithoutConnectionOrReplyShowsTheErrorDialog() throws Exception {
        startController("31303230");
        MainActivity home = home();
        // Started directly rather than through the home screen's button, this screen has no
        // connection, so sending shows the connect error and no frame reaches the controller.
        ManualActivity unconnected = start(new android.content.Intent(home, ManualActivity.class));
        click(unconnected, R.id.btn_send);
        assertEquals(unconnected.getString(R.string.connecterror), dialogMessage());
        assertTrue(controller.received().isEmpty());

        ManualActivity manual = open(home, R.id.btn_manual);
        // With the controller closed, a screen that was connected gets no reply and shows the same
        // dialog.
        controller.close();
        click(manual, R.id.btn_send);
        assertEquals(manual.getString(R.string.connecterror), dialogMessage());
    }
}
