/*
 * Tests the top screen's hidden corner sequence: tapping corners b, d, a and c in that order hides
 * the dummy image and shows an alert with a fixed message, and any other order leaves both as they
 * are.
 */
package com.garrebex.topscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.garrebex.Touches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    private TopActivity activity;

    @Before
    public void start() {
        activity = Touches.show(TopActivity.class, null).get();
    }

    /**
     * Taps each corner in turn, then moves the clock on by SEQUENCE_CHECK_DELAY after the last
     * tap, so that whatever the activity posted with that delay runs before the assertions.
     */
    private void tap(int... ids) {
        for (int id : ids) {
            Touches.tap(activity.findViewById(id));
        }
        ShadowLooper.idleMainLooper(TopActivity.SEQUENCE_CHECK_DELAY, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void startsWithTheDummyImageShown() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topImgDummy).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hiddenSequenceHidesTheImageAndShowsTheMessage() {
        tap(R.id.top_corner_b, R.id.top_corner_d, R.id.top_corner_a, R.id.top_corner_c);

        assertEquals(View.GONE, activity.findViewById(R.id.topImgDummy).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.mid_20000013), message.getText().toString());
    }

    @Test
    public void anotherOrderDoesNothingAndANewSequenceStillWorks() {
        // Tapped a, b, c, d, the corners change nothing.
        tap(R.id.top_corner_a, R.id.top_corner_b, R.id.top_corner_c, R.id.top_corner_d);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topImgDummy).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The right order still works after a wrong one, so the earlier taps don't block a new
        // sequence.
        tap(R.id.top_corner_b, R.id.top_corner_d, R.id.top_corner_a, R.id.top_corner_c);
        assertEquals(View.GONE, activity.findViewById(R.id.topImgDummy).getVisibility());
    }
}
