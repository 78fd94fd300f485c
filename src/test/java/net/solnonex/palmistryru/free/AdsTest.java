/*
 * Robolectric tests that build screens on an installed app and check two things: the slot types
 * listed in BannerRotator.banners, and what the screen's ads container holds. Most tests first run
 * contentLoader.load, so the ad settings are in the preferences before the screen starts the
 * rotator. installedAgo moves the package's first install time to decide which slots are created.
 * Rotation tests edit slot timestamps and flags directly, then drain the main looper so the posted
 * view changes land before the asserts.
 */
package net.solnonex.palmistryru.free;

import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import mirror.MirrorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The ad banners in a screen's container, with the ad settings as ContentLoader writes them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.installedApp();
    }

    /**
     * Sets firstInstallTime to now minus ms: 0 means just installed, and 2 * 86400000 means two
     * days ago.
     */
    void installedAgo(long ms) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - ms;
    }

    /**
     * Slot types in the rotator's slot order, compared as a string such as "[0, 1]".
     */
    ArrayList<Integer> types() {
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (BannerSlot slot : app.bannerRotator.banners) types.add(slot.type);
        return types;
    }

    static RelativeLayout ads(MainActivity activity) {
        return (RelativeLayout) activity.findViewById(R.id.main_adsLinearLayout);
    }

    @Test
    public void withoutAdSettingsThePromoShowsAndOpensTheStore() throws Exception {
        // Mirrors without a settings file: the main screen's own load writes nothing.
        File empty = new File(app.getCacheDir(), "empty");
        empty.mkdirs();
        MirrorServer emptyMirror = new MirrorServer(empty);
        emptyMirror.useAsProxy();
        // setup runs through onResume; the screen's own settings load goes through the empty
        // proxy, so only the promo slot exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        emptyMirror.stop();
        assertEquals("[0]", types().toString());
        assertSame(app.bannerRotator.banners.get(0).getView(), ads(main).getChildAt(0));
        app.bannerRotator.banners.get(0).promo.offerLayout.performClick();
        assertEquals(Uri.parse("market://details?id=net.solnonex.palmistryru"), TestSupport.nextStarted(main).getData());
    }

    @Test
    public void aLoadedAdReplacesThePromoAndPauseHidesAll() {
        // Called on the test thread so the ad settings are written before the screen is built.
        app.contentLoader.load();
        installedAgo(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[0, 1]", types().toString());
        RelativeLayout ads = ads(controller.get());
        // The loaded AdView alone fills the container; the promo is no longer a child.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // Pausing the screen pauses the rotator, which empties the container.
        controller.pause();
        assertEquals(0, ads.getChildCount());
    }

    @Test
    public void moPubAndMobFoxComeOnceTheAppIsInstalledADay() {
        app.contentLoader.load();
        // Two days since install gives six slots, against two when just installed.
        installedAgo(2 * 86400000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("[0, 1, 2, 2, 5, 5]", types().toString());
    }

    @Test
    public void slotsRecreatedDuringARotationLeaveTheOthersInPlace() {
        app.contentLoader.load();
        installedAgo(2 * 86400000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerRotator rotator = app.bannerRotator;
        // Only the MobFox slots (4 and 5) score; the first of them is shown.
        rotator.admobWeight = 0;
        rotator.mopubWeight = 0;
        BannerSlot first = rotator.banners.get(4), second = rotator.banners.get(5);
        second.loaded = false;
        // A zero shown time makes the shown slot due to be replaced in this rotate.
        rotator.banners.get(rotator.shownIndex).shownAtMs = 0L;
        rotator.rotate();
        // Runs the work that rotate posted to the main thread.
        shadowOf(getMainLooper()).idle();
        assertSame(first.getView(), ads(main).getChildAt(0));
        // The AdMob slot (1) is due for a retry and the shown one for a refresh: both are
        // recreated while the rotation moves on to the second MobFox slot.
        BannerSlot admob = rotator.banners.get(1);
        // Not loaded, not hidden and failed at time 0: the slot at index 1 is due for a retry.
        admob.loaded = false;
        admob.hidden = false;
        admob.failedAtMs = 0L;
        // Zero load and shown times make the shown slot due for a refresh.
        first.loadedAtMs = 0L;
        first.shownAtMs = 0L;
        second.loaded = true;
        rotator.rotate();
        shadowOf(getMainLooper()).idle();
        assertSame(second.getView(), ads(main).getChildAt(0));
        assertSame(second, rotator.banners.get(rotator.shownIndex));
        // Recreated slots keep their place and type, but index 4 now holds a new object.
        assertEquals("[0, 1, 2, 2, 5, 5]", types().toString());
        assertNotSame(first, rotator.banners.get(4));
    }

    @Test
    public void turningToPortraitRebuildsTheAdMobSlot() {
        app.contentLoader.load();
        installedAgo(0);
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        BannerSlot admob = app.bannerRotator.banners.get(1);
        // A copy of the current configuration with only the orientation changed, passed straight
        // to the screen.
        Configuration portrait = new Configuration(hist.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        hist.onConfigurationChanged(portrait);
        assertEquals("[0, 1]", types().toString());
        assertNotSame(admob, app.bannerRotator.banners.get(1));
    }

    @Test
    public void aBuildThatIsNotFreeHidesTheAds() {
        app.contentLoader.load();
        // Cleared before the screen starts, so onResume hides the container and the rotator adds
        // no view.
        app.free = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, ads(main).getVisibility());
        assertEquals(0, ads(main).getChildCount());
    }
}
