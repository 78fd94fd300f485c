/*
 * Tests of the history screen and of the main screen's side menu. setUp installs the app and views
 * id 2, then id 8, so history lists id 8 first. The tests cover a tap that opens WrdActivity, an
 * article shown beside the list with favourite and full screen buttons, a clear-history row that
 * asks for confirmation, and the main menu rows that each start the screen they name. Started
 * intents are read back through TestSupport.nextStarted.
 */
package net.solnonex.palmistryru.free;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen and the side menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.installedApp();
        app.getDbHelper().addToHistory("линия жизни", "Линия жизни", 1, 2, true);
        app.getDbHelper().addToHistory("форма руки", "Форма руки", 1, 8, true);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aTapOpensTheArticleScreen() {
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ListView list = (ListView) hist.findViewById(R.id.hist_listView);
        // Row 0 is the newest entry, id 8.
        assertEquals("Форма руки", list.getAdapter().getItem(0));
        // Row 1 is id 2, whose description comes through readEntry into the extras.
        list.performItemClick(null, 1, 0);
        Intent intent = TestSupport.nextStarted(hist);
        assertEquals(WrdActivity.class.getName(), className(intent));
        assertEquals("Линия жизни", intent.getStringExtra("caseword"));
        assertTrue(intent.getStringExtra("descrhtml").contains("{vitalis}"));
    }

    @Test
    public void besideTheListTheArticleShowsWithFavouriteAndFullScreenButtons() {
        // Committed before the screen is built, so the screen reads the preference when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ((ListView) hist.findViewById(R.id.hist_listView)).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, hist.findViewById(R.id.hist_rightLinearLayout).getVisibility());
        assertEquals("Форма руки", ((TextView) hist.findViewById(R.id.hist_wordtextView)).getText().toString());
        // A reference has no voice, so the speech button stays hidden.
        assertEquals(View.GONE, hist.findViewById(R.id.hist_SpeechButton).getVisibility());

        Button fav = (Button) hist.findViewById(R.id.hist_AddFavButton);
        // Each click toggles the entry in favourites and swaps the star drawable to match.
        fav.performClick();
        assertTrue(app.getDbHelper().isFavorite(8));
        assertEquals(R.drawable.ic_star_white_36dp, shadowOf(fav.getBackground()).getCreatedFromResId());
        fav.performClick();
        assertFalse(app.getDbHelper().isFavorite(8));
        assertEquals(R.drawable.ic_star_border_white_36dp, shadowOf(fav.getBackground()).getCreatedFromResId());

        hist.findViewById(R.id.hist_FullScreenButton).performClick();
        Intent intent = TestSupport.nextStarted(hist);
        assertEquals(WrdActivity.class.getName(), className(intent));
        // The full screen intent carries the id of the article shown in the pane.
        assertEquals(8, intent.getIntExtra("dictid", 0));
    }

    @Test
    public void theDrawerClearsHistoryOnlyOnOk() {
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ListView list = (ListView) hist.findViewById(R.id.hist_listView);
        ListView menu = (ListView) hist.findViewById(R.id.hist_SideMenuLeftListView);
        // Row positions come from the menu object, since they depend on the flags given to
        // updateMenu.
        menu.performItemClick(null, hist.sideMenu.clearHistoryIndex, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the list reload that the dialog's click posts to the main thread.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getCount());

        menu.performItemClick(null, hist.sideMenu.clearHistoryIndex, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getCount());
        // The rows are gone from fav.db too, not only from the list.
        assertEquals(0, app.getDbHelper().getHistory().getCount());
    }

    @Test
    public void eachSideMenuRowStartsWhatItNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A clear row shown by an earlier update leaves no action behind.
        main.sideMenu.updateMenu(false, false, true, false, false, true);
        main.setupMenu();
        ListView menu = (ListView) main.findViewById(R.id.main_SideMenuLeftListView);
        // Five rows after main's own setupMenu, whatever the earlier update showed.
        assertEquals(5, menu.getAdapter().getCount());
        menu.performItemClick(null, main.sideMenu.removeAdsIndex, 0);
        Intent store = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the package without the .free suffix.
        assertEquals(Uri.parse("market://details?id=net.solnonex.palmistryru"), store.getData());
        menu.performItemClick(null, main.sideMenu.favoritesIndex, 0);
        assertEquals(FavActivity.class.getName(), className(TestSupport.nextStarted(main)));
        menu.performItemClick(null, main.sideMenu.historyIndex, 0);
        assertEquals(HistActivity.class.getName(), className(TestSupport.nextStarted(main)));
        // No click so far opened a dialog, so none of these rows kept the clear action.
        assertNull(ShadowDialog.getLatestDialog());
        menu.performItemClick(null, main.sideMenu.settingsIndex, 0);
        assertEquals(Prefs.class.getName(), className(TestSupport.nextStarted(main)));
        menu.performItemClick(null, main.sideMenu.infoIndex, 0);
        assertEquals(AboutActivity.class.getName(), className(TestSupport.nextStarted(main)));
    }
}
