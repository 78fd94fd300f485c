/*
 * Checks that settings chosen on the Prefs screen reach later screens, and that MyApp.buildHtml
 * turns article markup into themed HTML. The first test writes the theme, font size, full-screen
 * and zoom preferences through the preference objects, then builds screens that read them. The
 * second feeds buildHtml a sample holding each kind of markup and checks the colour given to each,
 * along with the rewritten image path.
 */
package net.solnonex.palmistryru.free;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings screen, and article rendering (MyApp.buildHtml). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MyApp app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aThemeAndFontSizeChosenInSettingsShowInTheNextListAndArticle() throws Exception {
        TestSupport.installedApp();
        ActivityController<Prefs> controller = Robolectric.buildActivity(Prefs.class).setup();
        Prefs settings = controller.get();
        assertNotNull(settings.findPreference("webviewZoom"));
        TextView title = (TextView) settings.getListView().getChildAt(0).findViewById(android.R.id.title);
        // In the default theme the settings titles are drawn in a light colour, with luminance
        // above 0.5.
        assertTrue(android.graphics.Color.luminance(title.getCurrentTextColor()) > 0.5f);
        ((ListPreference) settings.findPreference("listTheme")).setValue("1");
        ((ListPreference) settings.findPreference("fontsize")).setValue("24");
        ((CheckBoxPreference) settings.findPreference("showFullScreen")).setChecked(true);
        // Pausing and resuming makes the screen apply the full-screen choice, which then shows in
        // the window flags.
        controller.pause().resume();
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        ((CheckBoxPreference) settings.findPreference("webviewZoom")).setChecked(false);
        // With zoom off, a newly built history screen's WebView has no built-in zoom controls.
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().pause().get();
        assertFalse(((WebView) hist.findViewById(R.id.hist_webViewHtml)).getSettings().getBuiltInZoomControls());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView row = (TextView) ((ListView) main.findViewById(R.id.main_listView)).getChildAt(0);
        // Dividing the row's pixel size by scaledDensity turns it back into sp, so the 24 here is
        // the chosen font size.
        assertEquals(24f, row.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(main.getResources().getColor(R.color.blackword), row.getCurrentTextColor());
        // Theme "1" gives a black page with #e0e0e0 text, and font size 24 comes out as 18.0pt in
        // the HTML.
        String html = app.buildHtml("<descr>Ладонь</descr>", true);
        assertTrue(html.contains("<body bgcolor=\"#000000\">"));
        assertTrue(html.contains("color:#e0e0e0; font-size: 18.0pt;"));
        assertTrue(html.contains("<font color=#e0e0e0>Ладонь</font>"));
    }

    @Test
    public void articleMarkupGetsTheThemeColours() throws Exception {
        // A dbpath of "/db" makes the images folder /db/images, which replaces the
        // %%IMAGESFOLDER%% placeholder below.
        prefs.edit().putString("dbpath", "/db").commit();
        String html = app.buildHtml("<descr>Линия</descr> {vitalis}<br>1. один<br>2) два<br>a) три <num>н</num> <t>син</t> <sppart>ч</sppart>"
                + "<img src=\"%%IMAGESFOLDER%%\\hand.png\"/>", true);
        // With no theme stored, the page gets a #e3f2fd background and #0d2b4e text at 14.0pt.
        assertTrue(html.contains("<body bgcolor=\"#e3f2fd\">"));
        assertTrue(html.contains("color:#0d2b4e; font-size: 14.0pt;"));
        // The embedded font is loaded from its copy in the files directory.
        assertTrue(html.contains("src: url('file://" + app.getFilesDir().getAbsolutePath() + "/NotoSans.ttf')"));
        assertTrue(html.contains("<font color=#0d2b4e>Линия</font> <font color=#0d47a1>{vitalis}</font>"));
        assertTrue(html.contains("<br><font color=#0d47a1>1. </font>один"));
        assertTrue(html.contains("<br><font color=#ad1457>2) </font>два"));
        // Each numbering style gets its own colour; "1. " and "2) " keep their trailing space
        // inside the font tag, while "a)" does not.
        assertTrue(html.contains("<br><font color=#2e7d32>a)</font> три"));
        assertTrue(html.contains("<font color=#6a1b9a>н</font> <font color=#1565c0>[син]</font> <font color=#00695c>ч</font>"));
        assertTrue(html.contains("<img src=\"file:///db/images/hand.png\"/>"));

        prefs.edit().putBoolean("useEmbeddedFont", false).commit();
        // Turning useEmbeddedFont off removes the @font-face rule.
        assertFalse(app.buildHtml("x", true).contains("@font-face"));
    }
}
