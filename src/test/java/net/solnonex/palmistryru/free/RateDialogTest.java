/*
 * Checks when MainActivity offers the rate dialog and what each of its three buttons stores.
 * Before each start, the apprater preferences are seeded with a launch count and a first-launch
 * time. launch() destroys the previous MainActivity first, and press() finds a button in the
 * latest dialog by its label and clicks it.
 */
package net.solnonex.palmistryru.free;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rate dialog, as the main screen's start asks for it. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;
    MyApp app;
    SharedPreferences rater;
    ActivityController<MainActivity> last;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.installedApp();
        rater = app.getSharedPreferences("apprater", 0);
    }

    /**
     * firstLaunchAgo is subtracted from the current time, so launch(24, 4 * DAY) records a first
     * launch four days back.
     */
    MainActivity launch(long launches, long firstLaunchAgo) {
        // The screen of the previous start goes, as on a device.
        if (last != null) last.pause().stop().destroy();
        rater.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchAgo).commit();
        last = Robolectric.buildActivity(MainActivity.class).setup();
        return last.get();
    }

    /**
     * Searches the view tree depth-first for a Button whose text matches exactly, and returns null
     * when none does.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    void press(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), app.getString(text)).performClick();
        // Every button is expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDialogComesFromThe25thLaunchAndThreeDaysOn() {
        // 23 stored launches are one too few even after four days, and 30 launches after one day
        // is too early. 24 launches after four days shows the dialog, so both the count and the
        // days must be met.
        launch(23, 4 * DAY);
        assertNull(ShadowDialog.getLatestDialog());
        launch(30, DAY);
        assertNull(ShadowDialog.getLatestDialog());
        launch(24, 4 * DAY);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterResetsTheCount() {
        launch(24, 4 * DAY);
        press(R.string.remindmelater);
        // Later sets the count back to 0 but does not set dontshowagain.
        assertEquals(0, rater.getLong("launch_count", -1));
        assertFalse(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void rateOpensTheStoreAndStopsTheDialog() {
        MainActivity main = launch(24, 4 * DAY);
        press(R.string.ratethisapp);
        assertEquals("https://play.google.com/store/apps/details?id=net.solnonex.palmistryru.free",
                TestSupport.nextStarted(main).getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void noThanksStopsItForGood() {
        launch(24, 4 * DAY);
        press(R.string.nothanks);
        Dialog first = ShadowDialog.getLatestDialog();
        // The latest dialog is still the old one, so no new dialog was shown, and the count
        // staying at 40 shows this start did not add to it.
        launch(40, 10 * DAY);
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals(40, rater.getLong("launch_count", 0));
    }
}
