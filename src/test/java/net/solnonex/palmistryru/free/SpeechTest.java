/*
 * Tests the speech button in the history screen's article view, first with a platform
 * text-to-speech voice and then with the online player from package a.a. setUp adds one history
 * entry and turns on showArticleNearList, so a tap on that row shows the article together with its
 * speech button.
 */
package net.solnonex.palmistryru.free;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Speech from the history screen's button. A reference build has no voice by the code's rule, so
 * these run with MyApp.reference false.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    MyApp app;
    HistActivity hist;
    View speech;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.installedApp();
        app.reference = false;
        // The text expected to be spoken below is this lowercase first argument, not the title.
        app.getDbHelper().addToHistory("форма руки", "Форма руки", 1, 8, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
    }

    void showArticle() {
        hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ((ListView) hist.findViewById(R.id.hist_listView)).performItemClick(null, 0, 0);
        speech = hist.findViewById(R.id.hist_SpeechButton);
        assertEquals(View.VISIBLE, speech.getVisibility());
    }

    @Test
    public void anInstalledPlatformVoiceSpeaksTheWord() {
        // Making a Russian locale available gives the platform engine a voice to use for this
        // word.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU", "x"));
        showArticle();
        // The platform engine reports that it is ready.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speech.performClick();
        assertEquals("форма руки", shadowOf(tts).getLastSpokenText());
        assertEquals("ru", shadowOf(tts).getCurrentLanguage().getLanguage());
        // No toast means no error message was shown.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherwiseTheOnlineVoicePlaysOneTextAtATime() {
        showArticle();
        // The player keeps one playing flag shared by all instances and clears it only on a later
        // turn of the main looper, so a second click in the same turn finds it busy.
        speech.performClick();
        assertNull(ShadowToast.getLatestToast());
        speech.performClick();
        assertEquals(app.getString(R.string.err_sdkbusy), ShadowToast.getTextOfLatestToast());
        // Idling runs the player's finishing callback, which clears the busy flag so the third
        // click is accepted.
        shadowOf(getMainLooper()).idle();
        ShadowToast.reset();
        speech.performClick();
        assertNull(ShadowToast.getLatestToast());
        // This last idle clears the shared playing flag, so the next test does not start busy.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void withoutNetworkOrVoiceAMessageShows() {
        showArticle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        speech.performClick();
        // With no network and no platform voice, the click shows the no-connection toast.
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        app.reference = true;
        // With reference set to true, a direct call to speak() reports that speech is not
        // initialised.
        hist.spp.speak("форма руки", 1);
        assertEquals(app.getString(R.string.ttsnotinit), ShadowToast.getTextOfLatestToast());
    }
}
