package net.solnonex.palmistryru.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's remote settings (a JSON object on the first mirror) into the default
 * preferences: the database version and sizes for the install screen, and the ad settings for
 * BannerRotator. Blocking: run it off the main thread.
 */
public class ContentLoader {
	MyApp app;
	/** The database version read, or 0 when nothing could be read. */
	public Integer dbVersion = 0;

	public ContentLoader(MyApp app) {
		this.app = app;
	}

	public void load() {
		dbVersion = 0;
		String text = new NetworkUtils().downloadText(app.getString(R.string.settingsweblocation));
		try {
			// The keys of the file are the preference names.
			JSONObject settings = new JSONObject(text);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
			for (String key : new String[] { "updated_dbversion", "updated_dictdbsize", "updated_dictdbzipsize", "updated_imagessize", "AdmobWeight", "MopubWeight", "MobFoxWeight" })
				editor.putInt(key, settings.getInt(key));
			for (String key : new String[] { "AdmobID", "MopubID320", "MopubID728", "MobFoxID" })
				editor.putString(key, settings.getString(key));
			editor.commit();
			dbVersion = settings.getInt("updated_dbversion");
		} catch (JSONException e) {
			// An empty body (no network) or a broken file: nothing is written.
		}
	}
}
