/*
 * Walks the app's start path in one Robolectric test: launch() gives the first activity, which
 * must be the scan screen, and next() returns the activity its Connect click starts, which must be
 * the home screen.
 */
package com.quatelin.leaf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatelin.leaf.activity.MainActivity;
import com.quatelin.leaf.activity.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the scan screen, whose Connect button opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LeafTestSupport {

    @Test
    public void launcherOpensScanScreenAndConnectOpensHome() throws Exception {
        Activity scan = launch();
        assertTrue(scan instanceof ScanActivity);

        scan.findViewById(R.id.btn_connect).performClick();
        Activity home = next(scan);
        assertTrue(home instanceof MainActivity);
    }
}
