/*
 * Walks a first start end to end: the install screen opens with nothing installed, and Install
 * downloads and unpacks the mirror's archive. The screen then finishes and starts MainActivity,
 * whose list is built from the new database. Both screens' visible texts are printed, so a run's
 * output shows them.
 */
package net.solnonex.palmistryru.free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: the launcher's install screen, Install, and the main screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartInstallsAndOpensTheMainScreen() throws Exception {
        TestSupport.mirror();
        final DBDownloadActivity install = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        System.out.println("== Install screen ==\n" + TestSupport.screenText(install.getWindow().getDecorView()));
        // Before Install is pressed, the size label reads zero megabytes.
        assertEquals("Объём загрузки: 0.00 МБ", ((TextView) install.findViewById(R.id.db_download_zipsizetext)).getText().toString());
        assertTrue(((RadioButton) install.findViewById(R.id.db_download_memRadioButton)).isEnabled());
        Button button = (Button) install.findViewById(R.id.db_download_buttonInstall);
        assertTrue(button.isEnabled());

        button.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return install.isFinishing(); }
        });
        // MainActivity is built from the very intent the install screen started, as the platform
        // would do.
        Intent next = TestSupport.nextStarted(install);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The archive is unpacked (images too), fav.db copied and the path saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(install);
        File dir = new File(prefs.getString("dbpath", ""));
        assertTrue(prefs.getBoolean("basewascreated", false));
        // 8192 bytes for dict.db and 159 for images/hand.png are the sizes of those entries in the
        // mirror's archive, and the zip itself is gone once it is unpacked.
        assertEquals(8192, new File(dir, "dict.db").length());
        assertEquals(159, new File(dir, "images/hand.png").length());
        assertTrue(new File(dir, "fav.db").isFile());
        assertFalse(new File(dir, "dict.db.zip").exists());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        System.out.println("== Main screen ==\n" + TestSupport.screenText(main.get().getWindow().getDecorView()));
        ListView list = (ListView) main.get().findViewById(R.id.main_listView);
        // Eight top-level entries are expected, the first being "Линии ладони".
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Линии ладони", list.getAdapter().getItem(0));
    }
}
