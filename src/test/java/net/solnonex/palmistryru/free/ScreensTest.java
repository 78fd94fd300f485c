/*
 * Exercises the screens that read the installed database: a tap on the main list, stepping through
 * articles, favourites, history's context menu and the about text. setUp installs the database
 * through TestSupport. The tests then check both the views and what MyApp and its database helper
 * hold afterwards, such as the history rows, the selected index and the list of ids that an
 * article steps through.
 */
package net.solnonex.palmistryru.free;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The main, article, favourites and information screens, and history's context menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    MyApp app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.installedApp();
    }

    /**
     * Returns the last HTML that the article's WebView loaded with a base URL.
     */
    static String html(WrdActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wrd_webViewHtml)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aTapOnTheMainListAddsToHistoryAndOpensTheArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.main_listView);
        // Position 2 is the third entry, which is expected to open "Линия сердца" with dictid 3
        // and to put id 3 first in history.
        list.performItemClick(null, 2, 0);
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(WrdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Линия сердца", intent.getStringExtra("caseword"));
        assertEquals(3, intent.getIntExtra("dictid", 0));
        Cursor history = app.getDbHelper().getHistory();
        assertTrue(history.moveToFirst());
        assertEquals(3, history.getInt(0));
        history.close();
        // The tapped position is kept as the selected index, which the article's Prev and Next
        // step from.
        assertEquals(Integer.valueOf(2), app.getSelectedIndex());
        // A reference entry's chapter becomes the page number.
        assertEquals(Integer.valueOf(1), app.getPageNumber());
    }

    @Test
    public void theArticleShowsAndStepsThroughTheList() {
        // The article steps through ids 7 and 8 in this order, starting at position 0.
        app.setIndexList(new ArrayList<Integer>(Arrays.asList(7, 8)));
        app.setSelectedIndex(0);
        // readEntry builds the extras for id 7, which the article screen reads its title and text
        // from.
        Intent intent = new Intent(app, WrdActivity.class).putExtras(MainActivity.readEntry(app, 7));
        WrdActivity article = Robolectric.buildActivity(WrdActivity.class, intent).setup().get();
        TextView title = (TextView) article.findViewById(R.id.wrd_wordtextView);
        assertEquals("Холм Юпитера", title.getText().toString());
        assertTrue(html(article).contains("Холм Юпитера лежит под указательным пальцем."));

        // Prev at position 0 stays on the first article, and Next at the last position keeps the
        // article and an index of 1; neither end wraps around.
        article.findViewById(R.id.wrd_PrevButton).performClick();
        assertEquals("Холм Юпитера", title.getText().toString());
        article.findViewById(R.id.wrd_NextButton).performClick();
        assertEquals("Форма руки", title.getText().toString());
        assertTrue(html(article).contains("Форма руки дополняет чтение линий."));
        article.findViewById(R.id.wrd_NextButton).performClick();
        assertEquals("Форма руки", title.getText().toString());
        assertEquals(Integer.valueOf(1), app.getSelectedIndex());
    }

    @Test
    public void favouritesListWhatWasAddedAndTheDrawerClearsThem() {
        // Entry 6 is added to favourites directly, so the list should hold exactly that one title.
        app.getDbHelper().addToFavorites("холм венеры", "Холм Венеры", 1, 6, true);
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView list = (ListView) fav.findViewById(R.id.main_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Холм Венеры", list.getAdapter().getItem(0));

        ((ListView) fav.findViewById(R.id.main_SideMenuLeftListView)).performItemClick(null, fav.sideMenu.clearFavoritesIndex, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper before the checks lets any work queued by the dialog's button
        // run.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Boolean.FALSE, app.getDbHelper().isFavorite(6));
    }

    @Test
    public void informationShowsTheNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        // Only the start of the text is checked: the name followed by the version.
        assertTrue(text.startsWith("Хиромантия 1.0"));
    }

    @Test
    public void historysContextMenuRemovesOneEntryOrClearsAll() {
        // Two entries are added in this order. After the top row is removed, "Линия жизни" is the
        // one left, so the newest entry is listed first.
        app.getDbHelper().addToHistory("линия жизни", "Линия жизни", 1, 2, true);
        app.getDbHelper().addToHistory("линия сердца", "Линия сердца", 1, 3, true);
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ListView list = (ListView) hist.findViewById(R.id.hist_listView);
        assertEquals(2, list.getCount());

        list.showContextMenuForChild(list.getChildAt(0));
        // Menu item 0 removes the row the menu was opened on, while item 1 below clears all
        // history, in the database too.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, list.getCount());
        assertEquals("Линия жизни", list.getAdapter().getItem(0));

        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(0, list.getCount());
        Cursor history = app.getDbHelper().getHistory();
        assertEquals(0, history.getCount());
        history.close();
    }

    @Test
    public void theEmbeddedFontIsInTheFilesDirectoryAfterStart() {
        // The lengths match only when the bundled font was copied whole into the files directory
        // during start.
        assertEquals(new File("src/main/assets/fonts/NotoSans.ttf").length(), new File(app.getFilesDir(), "NotoSans.ttf").length());
    }
}
