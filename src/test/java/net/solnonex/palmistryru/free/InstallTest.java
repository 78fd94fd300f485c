/*
 * Drives the database install screen (DBDownloadActivity) and ContentLoader against the
 * MirrorServer that TestSupport sets up as the JVM's HTTP proxy. Each test builds the activity,
 * presses Install where needed, and then polls with TestSupport.waitFor. waitFor idles the main
 * looper, so results posted by the download's background thread reach the views. The tests share
 * the default preferences and the databases folder beside the app's files folder, where install()
 * unpacks the archive and stores dbpath. Values kept in preferences, such as the expected archive
 * size, steer what a download accepts.
 */
package net.solnonex.palmistryru.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import mirror.MirrorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install screen's other jobs, and ContentLoader. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    MyApp app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Runs before every test and resets delayMs to 0, then points the proxy back at the shared
        // mirror. This keeps a slow mirror, or a proxy set by another test, from leaking into this
        // one.
        TestSupport.mirror();
    }

    /**
     * Reads a TextView's current text by id; the status line and the Install button are both read
     * this way.
     */
    static String text(DBDownloadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anInstalledDatabaseOpensTheMainScreenAndAMissingOneTheInstallScreen() throws Exception {
        // With the database already unpacked and dbpath stored, the install screen finishes at
        // once and hands over to MainActivity.
        File dir = TestSupport.install(app);
        DBDownloadActivity start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(start).getComponent().getClassName());

        // Deleting only dict.db, while dbpath is still stored, is enough to keep the screen open
        // with Install offered.
        new File(dir, "dict.db").delete();
        start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        assertFalse(start.isFinishing());
        assertEquals("Database file not found. Download required. ", text(start, R.id.db_download_status));
        assertTrue(((Button) start.findViewById(R.id.db_download_buttonInstall)).isEnabled());
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
        File dir = new File(app.getFilesDir().getParentFile(), "databases");
        dir.mkdirs();
        // The first 700 bytes of the mirror's archive, saved as dict.db.zip, play the part of a
        // download that broke off.
        RandomAccessFile part = new RandomAccessFile(new File(TestSupport.MIRROR, "1/dict.db.zip"), "r");
        byte[] head = new byte[700];
        part.readFully(head);
        part.close();
        FileOutputStream zip = new FileOutputStream(new File(dir, "dict.db.zip"));
        zip.write(head);
        zip.close();
        final DBDownloadActivity start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        start.findViewById(R.id.db_download_buttonInstall).performClick();
        // waitFor polls up to 200 times, 50 ms apart, so the download has about ten seconds to
        // finish before the test fails.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return start.isFinishing(); }
        });
        // 8192 bytes is the full unpacked dict.db, the same size a first start produces, so the
        // install completed from the partial archive.
        assertEquals(8192, new File(dir, "dict.db").length());
    }

    @Test
    public void withoutNetworkTheStatusSaysSo() {
        // A null active network makes the connectivity check report no connection before the
        // screen is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DBDownloadActivity start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_internet_connection), text(start, R.id.db_download_status));
    }

    @Test
    public void anArchiveOfAnotherLengthEndsInAnErrorWithInstallBack() throws Exception {
        // The remote settings said the archive has 999 bytes; the mirrors serve 1501.
        prefs.edit().putInt("updated_dbversion", 1).putInt("updated_dictdbzipsize", 999).commit();
        // The wait is on downloading and not on finishing, because a failed install never finishes
        // the activity.
        final DBDownloadActivity start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        start.findViewById(R.id.db_download_buttonInstall).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !start.downloading; }
        });
        assertEquals(app.getString(R.string.copydberror), text(start, R.id.db_download_status));
        assertEquals(app.getString(R.string.install), text(start, R.id.db_download_buttonInstall));
        // After the failure the screen is usable again: the storage choice is enabled, the button
        // reads Install and the activity stays open.
        assertTrue(((RadioButton) start.findViewById(R.id.db_download_memRadioButton)).isEnabled());
        assertFalse(start.isFinishing());
    }

    @Test
    public void pressingTheButtonAgainCancelsTheDownload() throws Exception {
        final MirrorServer mirror = TestSupport.mirror();
        // A 1500 ms delay on the mirror keeps the download running long enough for the second
        // press to come mid-transfer.
        mirror.delayMs = 1500;
        // The request count before the press; a higher count later shows the download has reached
        // the mirror.
        final int requests = mirror.requests;
        DBDownloadActivity start = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        final Button button = (Button) start.findViewById(R.id.db_download_buttonInstall);
        button.performClick();
        assertEquals(app.getString(R.string.cancel), button.getText().toString());
        // Pressed again once the download is under way.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return mirror.requests > requests; }
        });
        button.performClick();
        // The screen does not wait for the download to stop: the button is back once it has.
        assertFalse(button.isEnabled());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return button.isEnabled(); }
        });
        assertEquals(app.getString(R.string.cancelled), text(start, R.id.db_download_status));
        assertEquals(app.getString(R.string.install), button.getText().toString());
        // A cancelled install stores no dbpath.
        assertEquals("", prefs.getString("dbpath", ""));
        assertFalse(start.isFinishing());
    }

    @Test
    public void contentLoaderReadsTheSettingsOrWritesNothing() throws Exception {
        ContentLoader loader = new ContentLoader(app);
        // load() fetches settings.json through the proxy and copies its values into the default
        // preferences; from the shared mirror the version is 1 and the archive size is 1501.
        loader.load();
        assertEquals(Integer.valueOf(1), loader.dbVersion);
        assertEquals(1501, prefs.getInt("updated_dictdbzipsize", 0));
        assertEquals("admob-banner-unit", prefs.getString("AdmobID", ""));
        assertEquals(10, prefs.getInt("AdmobWeight", 0));

        // Preferences are cleared first, so the size-zero check below shows that nothing at all
        // was written.
        prefs.edit().clear().commit();
        File broken = new File(app.getCacheDir(), "broken");
        broken.mkdirs();
        FileWriter writer = new FileWriter(new File(broken, "settings.json"));
        // A JSON object cut off after its first field cannot be parsed, so load() is expected to
        // fall back to version 0 and store no keys.
        writer.write("{\"updated_dbversion\": 2, ");
        writer.close();
        MirrorServer brokenMirror = new MirrorServer(broken);
        // This second server replaces the shared mirror as proxy; the TestSupport.mirror() call in
        // setUp restores the shared one for the next test.
        brokenMirror.useAsProxy();
        loader.load();
        assertEquals(Integer.valueOf(0), loader.dbVersion);
        assertEquals(0, prefs.getAll().size());
        // No settings file at all: an empty body.
        new File(broken, "settings.json").delete();
        loader.load();
        assertEquals(Integer.valueOf(0), loader.dbVersion);
        assertNull(prefs.getString("AdmobID", null));
        brokenMirror.stop();
    }
}
