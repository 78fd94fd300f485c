/*
 * Shows one article, first from the extras bundle it was started with. The previous and next
 * buttons call step, which reads the neighbouring entry through MainActivity.readEntry and stores
 * the new position back in MyApp. show draws the bundle's caseword and, in a WebView, the HTML
 * that MyApp.buildHtml builds from the description. The first drawing happens in onResume, after
 * the fullscreen preference, theme, font size and typeface are applied, so the article is also
 * redrawn on return from any other screen.
 */
package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One article. Previous and next step through the list that the opening screen handed to MyApp
 * (setSelectedIndex, setIndexList).
 */
public class WrdActivity extends Activity {
    Bundle entry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_word);
        entry = getIntent().getExtras();
        ((Button) findViewById(R.id.wrd_PrevButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                step(-1);
            }
        });
        ((Button) findViewById(R.id.wrd_NextButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                step(1);
            }
        });
    }

    /** Moves by delta through MyApp's list; no step past either end. */
    void step(int delta) {
        MyApp mya = (MyApp) getApplicationContext();
        // Example: at index 0, delta -1 gives -1 and returns; with five ids at index 4, delta 1
        // gives 5 and returns too.
        Integer index = mya.getSelectedIndex() + delta;
        if (mya.indexList == null || index < 0 || index >= mya.indexList.size()) return;
        mya.setSelectedIndex(index);
        // readEntry also updates MyApp's page number when MyApp is in reference mode.
        entry = MainActivity.readEntry(mya, mya.indexList.get(index));
        show();
    }

    void show() {
        MyApp mya = (MyApp) getApplicationContext();
        ((TextView) findViewById(R.id.wrd_wordtextView)).setText(entry.getString("caseword"));
        WebView showearea = (WebView) findViewById(R.id.wrd_webViewHtml);
        // Null base URL, with about:blank as the history URL.
        showearea.loadDataWithBaseURL(null, mya.buildHtml(entry.getString("descrhtml"), true), "text/html", "utf-8", "about:blank");
        // Transparent, so the themed window background shows behind the text.
        showearea.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp myapp = (MyApp) getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPref.getBoolean("showFullScreen", false)) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(myapp.getThemeBackground());
        ((LinearLayout) findViewById(R.id.wrd_topLinearLayout)).setBackgroundResource(myapp.getThemeTopDrawable());
        TextView wordtv = (TextView) findViewById(R.id.wrd_wordtextView);
        wordtv.setTextColor(getResources().getColor(myapp.getThemeTextColor()));
        wordtv.setTextSize(Float.valueOf(sharedPref.getString("fontsize", "20")));
        if (sharedPref.getBoolean("useEmbeddedFont", true)) wordtv.setTypeface(myapp.getFont());
        show();
    }
}
