/*
 * Speaks text in one of two configured languages. It first tries a matching locale on the platform
 * TextToSpeech engine and otherwise falls back to a named voice played through the a_2 player,
 * which needs a network connection. The engine starts asynchronously: until onInit reports
 * success, findLocale returns null and every request goes to the fallback. The speaking flag is
 * set by both the engine's progress callbacks and the player callbacks. speakInLocale treats it as
 * a toggle that stops current speech instead of starting new speech. shutdown releases the engine.
 */
package net.solnonex.palmistryru.free;

import a.a.a_2;
import a.a.b_2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class SpeechPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    private MyApp app;
    private Activity activity;
    private NetworkUtils networkUtils;
    private TextToSpeech tts;
    /**
     * Stays false until onInit reports SUCCESS. Any locale lookup made earlier finds nothing.
     */
    private Boolean ttsReady;
    private Boolean speaking = false;

    private a_2 player;

    public SpeechPlayer (MyApp app, Activity activity, NetworkUtils networkUtils) {
        ttsReady = false;
        this.app = app;
        this.networkUtils = networkUtils;
        this.activity = activity;
        // Initialisation finishes later through onInit on this object. Registering this object as
        // the progress listener lets onStart, onDone and onError update speaking.
        tts = new TextToSpeech(this.app, this);
        tts.setOnUtteranceProgressListener(this);
    }

    @SuppressWarnings("deprecation")
    private void speakLegacy(String text) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The platform only calls the progress listener for utterances that carry an id, so a
        // fixed id is added even though nothing reads it.
        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        // QUEUE_FLUSH drops anything still queued, so only the newest text is spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, hashMap);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakLollipop(String text) {
        // Any non-null id lets the progress callbacks fire. This object's hash code is simply a
        // ready string.
        String utteranceId = this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    // Voice name for the online speech SDK, or "none" if the language has no voice
    public String getVoiceName(int fromLanguage) {
        // fromLanguage 1 reads direction1locale and any other value reads direction2locale. When
        // app.reference is true, "none" is returned without reading either. Codes are compared
        // case-sensitively, so they must be uppercase. Some codes share one voice: CZ and CS, JP
        // and JA, ZH and CN. Each code is tested separately, but they are all distinct, so at most
        // one assignment runs.
        String resultVoiceName = "none";
        String localeName;
        if (!app.reference) {
            if(fromLanguage == 1) {
                localeName = app.getString(R.string.direction1locale);
            } else {
                localeName = app.getString(R.string.direction2locale);
            }
            if (localeName.equals("EN")) {
                resultVoiceName = "ukenglishfemale";
            }
            if (localeName.equals("PL")) {
                resultVoiceName = "eurpolishfemale";
            }
            if (localeName.equals("NL")) {
                resultVoiceName = "eurdutchfemale";
            }
            if (localeName.equals("IT")) {
                resultVoiceName = "euritalianfemale";
            }
            if (localeName.equals("ZH")) {
                resultVoiceName = "chchinesefemale";
            }
            if (localeName.equals("ES")) {
                resultVoiceName = "eurspanishfemale";
            }
            if (localeName.equals("CN")) {
                resultVoiceName = "chchinesefemale";
            }
            if (localeName.equals("DA")) {
                resultVoiceName = "eurdanishfemale";
            }
            if (localeName.equals("HK")) {
                resultVoiceName = "hkchinesefemale";
            }
            if (localeName.equals("TW")) {
                resultVoiceName = "twchinesefemale";
            }
            if (localeName.equals("KO")) {
                resultVoiceName = "krkoreanfemale";
            }
            if (localeName.equals("HU")) {
                resultVoiceName = "huhungarianfemale";
            }
            if (localeName.equals("CZ")) {
                resultVoiceName = "eurczechfemale";
            }
            if (localeName.equals("CS")) {
                resultVoiceName = "eurczechfemale";
            }
            if (localeName.equals("PT")) {
                resultVoiceName = "eurportuguesefemale";
            }
            if (localeName.equals("BR")) {
                resultVoiceName = "brportuguesefemale";
            }
            if (localeName.equals("FI")) {
                resultVoiceName = "eurfinnishfemale";
            }
            if (localeName.equals("FR")) {
                resultVoiceName = "eurfrenchfemale";
            }
            if (localeName.equals("NO")) {
                resultVoiceName = "eurnorwegianfemale";
            }
            if (localeName.equals("EL")) {
                resultVoiceName = "eurgreekfemale";
            }
            if (localeName.equals("AR")) {
                resultVoiceName = "arabicmale";
            }
            if (localeName.equals("SV")) {
                resultVoiceName = "swswedishfemale";
            }
            if (localeName.equals("CA")) {
                resultVoiceName = "eurcatalanfemale";
            }
            if (localeName.equals("TR")) {
                resultVoiceName = "eurturkishfemale";
            }
            if (localeName.equals("DE")) {
                resultVoiceName = "eurgermanfemale";
            }
            if (localeName.equals("RU")) {
                resultVoiceName = "rurussianfemale";
            }
            if (localeName.equals("JP")) {
                resultVoiceName = "jpjapanesefemale";
            }
            if (localeName.equals("JA")) {
                resultVoiceName = "jpjapanesefemale";
            }
        }
        return resultVoiceName;
    }

    public void speakWithSdk(String voiceName) {
        try {
            // A new player is created on each call and given a callback before the voice is set.
            // In that callback, c() sets speaking to true and the other four methods set it to
            // false.
            player = a_2.a(activity);
            player.a(new b_2() {
                public void a() {
                    speaking = false;
                }

                public void a(Exception exceptionEmptyText) {
                    speaking = false;
                    Toast.makeText(app, app.getString(R.string.playfailed), Toast.LENGTH_SHORT).show();
                }

                public void b() {
                    speaking = false;
                }

                public void c() {
                    speaking = true;
                }

                public void d() {
                    speaking = false;
                }
            });
            player.b(voiceName);
        } catch (a.a.b.b voiceNullOrEmpty) {
            Toast.makeText(app, app.getString(R.string.playfailed), Toast.LENGTH_SHORT).show();
            speaking = false;
        }
    }

    public void speak(String text, Integer languageIfAny) {
        // Language 0 is treated as language 1, as it is in hasLocale, hasVoice and isSupported.
        if(languageIfAny == 0) {
            languageIfAny = 1;
        }
        // The on-device engine is always tried first. The online voice is used only when no
        // installed locale matches, and a toast is shown when neither exists.
        if(hasLocale(languageIfAny)) {
            speakInLocale(text, languageIfAny);
        } else {
            if(hasVoice(languageIfAny)) {
                speakOnline(text, languageIfAny);
            } else {
                Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * True only when findLocale finds a locale, which also requires the engine to have finished
     * starting.
     */
    public Boolean hasLocale(int fromLanguage) {
        int fromLanguageTemp = fromLanguage;
        if (fromLanguageTemp == 0) {
            fromLanguageTemp = 1;
        }
        Locale  resultLocale = findLocale(fromLanguageTemp);
        if (resultLocale == null) {
            return false;
        } else {
            return true;
        }
    }

    public void speakInLocale(String text, Integer fromLanguage) {
        // A call made while speech is playing only stops it, and the new text is dropped. A second
        // call is needed to speak it.
        if (speaking) {
            tts.stop();
        } else {
            // If no locale is found, nothing is spoken and no message is shown.
            Locale resultLocale = findLocale(fromLanguage);
            if (resultLocale != null) {
                tts.setLanguage(resultLocale);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    speakLollipop(text);
                } else {
                    speakLegacy(text);
                }
            }
        }
    }

    /**
     * True unless getVoiceName returns "none", which always happens when app.reference is true.
     */
    public Boolean hasVoice(int fromLanguage) {
        int fromLanguageTemp = fromLanguage;
        if (fromLanguageTemp == 0) {
            fromLanguageTemp = 1;
        }
        String voiceName = getVoiceName(fromLanguageTemp);
        if (voiceName.equals("none")) {
            return false;
        } else {
            return true;
        }
    }

    public void speakOnline(String text, Integer fromLanguage) {
        if (networkUtils.isNetworkAvailable(app)) {
            // speakWithSdk replaces the player before the text is passed to it, so each request
            // runs on its own instance.
            speakWithSdk(getVoiceName(fromLanguage));
            // player is null only if no instance has ever been created, so the text cannot be
            // handed on.
            if (player != null) {
                try {
                    player.a(text);
                } catch (a.a.b.a_2 e) {
                    e.printStackTrace();
                    Toast.makeText(app, app.getString(R.string.err_sdkbusy), Toast.LENGTH_SHORT).show();
                } catch (a.a.b.c e1) {
                    Toast.makeText(app, app.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            }
        } else {
            // When the device is offline, no player is created.
            Toast.makeText(app, app.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same choice as speak, local locale first and then online voice, but without
     * speaking, so it can be checked before speak is offered.
     */
    public Boolean isSupported(int fromLanguage) {
        int fromLanguageTemp = fromLanguage;
        if (fromLanguageTemp == 0) {
            fromLanguageTemp = 1;
        }
        if(hasLocale(fromLanguageTemp)) {
            return true;
        } else {
            if(hasVoice(fromLanguageTemp)) {
                return true;
            } else {
                return false;
            }
        }
    }

    // Looks for an installed TTS locale by language code first, then by country code
    public Locale findLocale(int fromLanguage) {
        // The configured code is lowercased so it can match Locale.getLanguage() and getCountry().
        // Only an exact LANG_COUNTRY_AVAILABLE result counts. If several locales qualify, the last
        // one in getAvailableLocales order is kept.
        Locale resultLocale = null;
        if(ttsReady) {
            if (!app.reference) {
                String languageName;
                if (fromLanguage == 1) {
                    languageName = app.getString(R.string.direction1locale).toLowerCase();
                } else {
                    languageName = app.getString(R.string.direction2locale).toLowerCase();
                }

                Boolean languageFound = false;

                for (Locale availableLocale : Locale.getAvailableLocales()) {
                    if (availableLocale.getLanguage().toLowerCase().equals(languageName)) {
                        if (tts.isLanguageAvailable(availableLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            resultLocale = availableLocale;
                            languageFound = true;
                        }
                    }
                }

                // The country pass runs only when no language matched. A code such as BR that
                // names a country, not a language, can still be matched here.
                if (!languageFound) {
                    for (Locale availableLocale : Locale.getAvailableLocales()) {
                        if (availableLocale.getCountry().toLowerCase().equals(languageName)) {
                            if (tts.isLanguageAvailable(availableLocale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                resultLocale = availableLocale;
                            }
                        }
                    }
                }
            }
        }
        return resultLocale;
    }

    @Override
    public void onDone(String utteranceId) {
        speaking = false;
    }

    @Override
    public void onError(String utteranceId) {
        speaking = false;
    }

    /**
     * Status values other than SUCCESS and ERROR leave ttsReady unchanged.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
        } else if (status == TextToSpeech.ERROR) {
            ttsReady = false;
        }
    }

    @Override
    public void onStart(String utteranceId) {
        speaking = true;
    }

    /** Releases the platform engine; the screen calls it when it is destroyed. */
    public void shutdown() {
        // After this the tts engine can no longer speak, so the object should not be reused.
        tts.shutdown();
    }
}
