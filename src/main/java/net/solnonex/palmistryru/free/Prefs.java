/*
 * Shows the settings screen, choosing between two preference layouts by the application's
 * reference flag. On each resume it applies the fullscreen setting and a fixed black background.
 */
package net.solnonex.palmistryru.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class Prefs extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The chosen XML decides which preferences this screen offers. The flag is already set
		// because MyApp.onCreate runs before any activity.
		if (((MyApp)getApplicationContext()).getReference()) addPreferencesFromResource(R.xml.ref_preferences); else addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    Boolean fullscreenPref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showFullScreen", false);
		if (fullscreenPref){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);         
        }
	    
	    // The background is always the black drawable, whatever listTheme holds.
	    getWindow().setBackgroundDrawableResource(R.drawable.main_background_black);
	}
}
