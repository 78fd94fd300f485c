/*
 * Shows a screen without a title bar whose single text view holds the app name, the installed
 * version name and the about text, coloured with MyApp's theme text colour over the theme
 * background.
 */
package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/** Information: the app's name and version and a short text. */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_about);
        MyApp myapp = (MyApp) getApplicationContext();
        // If the package lookup fails, the version stays empty and the text reads the name, a
        // space, then the about text.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        TextView tv = (TextView) findViewById(R.id.about_text);
        tv.setText(getString(R.string.app_name) + " " + version + "\n\n" + getString(R.string.about));
        tv.setTextColor(getResources().getColor(myapp.getThemeTextColor()));
        getWindow().setBackgroundDrawableResource(myapp.getThemeBackground());
    }
}
