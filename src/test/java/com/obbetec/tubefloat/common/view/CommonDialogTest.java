/*
 * Exercises CommonDialog under Robolectric against a real MainActivity. Each test shows a dialog
 * and fetches it back as the latest dialog Robolectric recorded. It then drives the dialog's
 * buttons through performClick. The tests check which buttons are visible by default, that
 * caller-supplied listeners keep the dialog open while the default positive button closes it, and
 * that a dialog for a finishing activity never appears.
 */
package com.obbetec.tubefloat.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetec.tubefloat.MainActivity;
import com.obbetec.tubefloat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume so it can host a window, and
        // each test gets a fresh one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private CommonDialog shown() {
        // This relies on the dialog under test being the last one shown, and the cast fails if a
        // different dialog type was shown after it.
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private Button button(CommonDialog dialog, int id) {
        return (Button) dialog.findViewById(id);
    }

    @Test
    public void showsMessageWithButtonsThatRunTheirListeners() {
        // These count clicks for the positive, negative and neutral listeners, and they are held
        // in an array so the lambdas can increment them.
        final int[] clicks = new int[3];
        CommonDialog.show(activity, R.string.open_video, v -> clicks[0]++);
        CommonDialog dialog = shown();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.open_video), ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // When show gets only a positive listener, the negative and neutral buttons start hidden.
        assertEquals(View.GONE, button(dialog, R.id.btn_negative).getVisibility());
        assertEquals(View.GONE, button(dialog, R.id.btn_neutral).getVisibility());

        dialog.setNegativeButtonClickListener(v -> clicks[1]++);
        dialog.setNeutralButtonClickListener(v -> clicks[2]++);
        dialog.setPositiveButtonName("Watch");
        dialog.setNegativeButtonName(R.string.cancel);
        assertEquals("Watch", button(dialog, R.id.btn_positive).getText().toString());
        assertEquals(activity.getString(R.string.cancel), button(dialog, R.id.btn_negative).getText().toString());

        button(dialog, R.id.btn_positive).performClick();
        button(dialog, R.id.btn_negative).performClick();
        button(dialog, R.id.btn_neutral).performClick();
        // Each click must reach only its own listener, which gives "1 1 1".
        assertEquals("1 1 1", clicks[0] + " " + clicks[1] + " " + clicks[2]);
        // A positive listener passed by the caller does not dismiss the dialog, so only the close
        // button closes it here.
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultPositiveButtonDismisses() {
        CommonDialog.show(activity, R.string.finish_confirm);
        CommonDialog dialog = shown();
        Button positive = button(dialog, R.id.btn_positive);
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals(activity.getString(R.string.ok), positive.getText().toString());
        positive.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void finishingActivityShowsNothing() {
        activity.finish();
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setContent("gone");
        dialog.show();
        assertFalse(dialog.isShowing());
        // Robolectric recorded no dialog because none was ever actually shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
