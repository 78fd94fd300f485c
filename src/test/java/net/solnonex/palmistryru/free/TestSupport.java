package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mirror.MirrorServer;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Helpers shared by the tests: the mirror stand-in, an installed database, waiting. */
class TestSupport {
    static final File MIRROR = new File("stubs/mirror");
    static MirrorServer mirror;

    /** The mirror stand-in, started once and used as this JVM's HTTP proxy. */
    static MirrorServer mirror() throws Exception {
        if (mirror == null) mirror = new MirrorServer(MIRROR);
        mirror.delayMs = 0;
        mirror.useAsProxy();
        return mirror;
    }

    /** The app, with the mirror stand-in running and the database installed. */
    static MyApp installedApp() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        mirror();
        install(app);
        return app;
    }

    /** Installs the mirror's database as the install screen leaves it. */
    static File install(MyApp app) throws Exception {
        File dir = new File(app.getFilesDir().getParentFile(), "databases");
        dir.mkdirs();
        ZipInputStream zis = new ZipInputStream(new java.io.FileInputStream(new File(MIRROR, "1/dict.db.zip")));
        for (ZipEntry ze; (ze = zis.getNextEntry()) != null; ) {
            File out = new File(dir, ze.getName());
            out.getParentFile().mkdirs();
            copy(zis, out);
        }
        zis.close();
        InputStream fav = app.getAssets().open("fav.db");
        copy(fav, new File(dir, "fav.db"));
        fav.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dbpath", dir.getPath()).putBoolean("basewascreated", true).commit();
        return dir;
    }

    static void copy(InputStream in, File out) throws Exception {
        FileOutputStream os = new FileOutputStream(out);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
        os.close();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a person sees on the screen, one per line. */
    static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(screenText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
