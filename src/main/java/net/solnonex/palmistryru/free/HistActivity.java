/*
 * Shows the stored lookup history as a themed list and lets the user open, delete or clear
 * entries. On each resume the history is reloaded from the application's DictDatabase into two
 * parallel lists, one of display texts and one of dictionary ids, which feed the inner adapter.
 * Tapping a row loads the full entry by id, records it in history again and, depending on the
 * showArticleNearList preference, either renders the article in a side panel or starts WrdActivity
 * with the entry in a Bundle. Long-pressing a row offers removal of that row or clearing the whole
 * history, changing the database and both lists together. The database is closed in onPause and
 * onDestroy and reopened in onResume, and the banner rotator follows the same lifecycle.
 */
package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class HistActivity extends Activity implements View.OnClickListener {
        /**
         * Display texts, read from the "caseword" column; kept index-for-index with indexList, so
         * every add, remove or clear must touch both.
         */
        ArrayList<String> mylist;
        /**
         * Dictionary ids, from the "dict_id" column, matching mylist by position; a row's position
         * maps to the id used for lookups and deletions.
         */
        ArrayList<Integer> indexList;
        ListView hst;
        HistoryAdapter adapter;
        DrawerMenu sideMenu;
        ListView sideMenuList;
        DrawerLayout drawerLayout;
        /**
         * Set from the "useEmbeddedFont" preference in onResume; when true, embeddedTypeface is
         * applied to list rows and to the word header.
         */
        Boolean useEmbeddedFont = false;
        Typeface embeddedTypeface;
        /**
         * Theme number 1 to 8 from the "listTheme" preference; any other value leaves the default
         * row background and text colour.
         */
        Integer listTheme = 2;
        Float fontSize = 20f;
        String selectedWord = "";
        String selectedDescription = "";
        String renderedHtml = "";
        /**
         * Position of the last tapped row; -1 means nothing has been selected yet, which onResume
         * checks before unchecking.
         */
        Integer selectedPosition = -1;
        Integer selectedDirection = 0;
        Integer wordid = 0;
        Integer wordparentid = 0;
        String selectedDefinition = "";
        /**
         * Decides whether a tapped entry shows in the side panel (true) or opens WrdActivity
         * (false).
         */
        Boolean showArticleNear;
        Context baseContext;
        SpeechPlayer spp;
        RelativeLayout adsLayout;
        /**
         * Set to 1 when the row context menu is built; onContextItemSelected acts only in that
         * mode.
         */
        Integer contextMode = 0;

/**
 * Makes the banner rotator active and the ad container visible only when the app's free flag is
 * true; otherwise the container is GONE and takes no space.
 */
public void updateAdsVisibility() {
    MyApp ma = (MyApp)getApplicationContext();
    ma.bannerRotator.setActive(ma.free);
    if (ma.free == true) {
        adsLayout.setVisibility(View.VISIBLE);
    } else adsLayout.setVisibility(View.GONE);
}


/**
 * Builds each history row from the outer activity's fields (mylist, fontSize, useEmbeddedFont,
 * listTheme) rather than its own settings, so a change to those fields shows after the next
 * notifyDataSetChanged.
 */
public class HistoryAdapter extends ArrayAdapter<String> {
    public HistoryAdapter(Context context, int tvresid, ArrayList<String> strings) {
            super(context, tvresid, strings);

    }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.table_row, parent, false);
            TextView tv=(TextView)row.findViewById(R.id.row_text);
            tv.setTextSize(fontSize);
            tv.setText(mylist.get(position));
            // Padding is half the font size on all sides, e.g. fontSize 20 gives 10 px, and 25
            // gives 12 after the int cast.
            Integer wspace = (int)(fontSize/2);
            tv.setPadding(wspace,wspace,wspace,wspace);
            if (useEmbeddedFont)
                tv.setTypeface(embeddedTypeface);
            // The row matching the ListView's checked position gets the theme's highlight
            // drawable; onItemClick sets that checked position.
            if (position == ((ListView)findViewById(R.id.hist_listView)).getCheckedItemPosition()) {
                switch (listTheme) {
                    case 1: tv.setBackgroundResource(R.drawable.row_select_black); break;
                    case 2: tv.setBackgroundResource(R.drawable.row_select_blue); break;
                    case 3: tv.setBackgroundResource(R.drawable.row_select_green); break;
                    case 4: tv.setBackgroundResource(R.drawable.row_select_grey); break;
                    case 5: tv.setBackgroundResource(R.drawable.row_select_orange); break;
                    case 6: tv.setBackgroundResource(R.drawable.row_select_pink); break;
                    case 7: tv.setBackgroundResource(R.drawable.row_select_purple); break;
                    case 8: tv.setBackgroundResource(R.drawable.row_select_white); break;
                }
            }

            // Text colour follows the same theme numbering as the highlight, so theme 2 pairs the
            // blue highlight with blue text.
            switch (listTheme) {
                case 1: tv.setTextColor(getResources().getColor(R.color.blacktext)); break;
                case 2: tv.setTextColor(getResources().getColor(R.color.bluetext)); break;
                case 3: tv.setTextColor(getResources().getColor(R.color.greentext)); break;
                case 4: tv.setTextColor(getResources().getColor(R.color.greytext)); break;
                case 5: tv.setTextColor(getResources().getColor(R.color.orangetext)); break;
                case 6: tv.setTextColor(getResources().getColor(R.color.pinktext)); break;
                case 7: tv.setTextColor(getResources().getColor(R.color.purpletext)); break;
                case 8: tv.setTextColor(getResources().getColor(R.color.whitetext)); break;
            }

            return row;
        }
    }

    /**
     * Empties only the two in-memory lists and refreshes the adapter; the database history is left
     * as it is.
     */
    public void clearHistory() {
        this.mylist.clear();
        this.indexList.clear();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
        MyApp ma = (MyApp)getApplicationContext();
        ma.bannerRotator.onConfigurationChanged(newConfig);
    }

    /**
     * Registered for the history ListView in onCreate, so a long press on a row builds this menu:
     * item id 0 removes that row and id 1 clears all history.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
       contextMode = 1;
       menu.add(0, 0, 0, R.string.removefromhist);
       menu.add(0, 1, 1, R.string.clearhist);
    }

    /**
     * Uses the long-pressed row's position from AdapterContextMenuInfo and returns true so the
     * selection counts as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
       Integer id = item.getItemId();
       // Item id 0 removes a single entry: its id is read before the lists change, the row is
       // deleted from the database, then the same position is dropped from both lists so they stay
       // aligned.
       if (contextMode.equals(1)) {
           if (id.equals(0)) {
               selectedWord = mylist.get(info.position);
               wordid = indexList.get(info.position);
               DictDatabase dbhm = ((MyApp) this.getApplicationContext()).getDbHelper();
               dbhm.removeFromHistory(wordid);
               // List.remove(int) removes by index here because info.position is an int, not the
               // Integer value.
               indexList.remove(info.position);
               mylist.remove(info.position);
               adapter.notifyDataSetChanged();
               Toast.makeText(getApplicationContext(),getText(R.string.removedfromhist),Toast.LENGTH_SHORT).show();
           } else {
               DictDatabase dbhm = ((MyApp) this.getApplicationContext()).getDbHelper();
               dbhm.clearHistory();
               indexList.clear();
               mylist.clear();
               adapter.notifyDataSetChanged();
               Toast.makeText(getApplicationContext(),getText(R.string.historycleared),Toast.LENGTH_SHORT).show();
           }
       }
       return true;
    }

/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the lists are created before the adapter because the adapter holds
        // the mylist reference, and the adapter is set on the ListView only after the view is
        // found.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_history);
        MyApp ma = (MyApp) getApplicationContext();
        DictDatabase dbh = ma.getDbHelper();
        // Opens the database for the setup that follows; onPause closes it and onResume reopens it
        // if needed.
        dbh.open();
        adsLayout = (RelativeLayout)findViewById(R.id.hist_adsLinearLayout);
        spp = new SpeechPlayer(ma, this, new NetworkUtils());
        baseContext = this.getBaseContext();
        drawerLayout = (DrawerLayout)findViewById(R.id.hist_slideHolderLeft);
        sideMenuList = (ListView)findViewById(R.id.hist_SideMenuLeftListView);
        sideMenu = new DrawerMenu(this, ma, drawerLayout, sideMenuList);
        sideMenu.updateMenu(false, false, true, false, false, true);
        indexList = new ArrayList<Integer>();
        mylist = new ArrayList<String>();
        adapter = new HistoryAdapter(this.getApplicationContext(), R.layout.table_row, mylist);
        Integer screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The preference default depends on screen size: true on large and xlarge screens, false
        // on smaller ones, unless the user has saved a value.
        showArticleNear = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showArticleNearList", (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE));
        Button speechbtn = (Button)findViewById(R.id.hist_SpeechButton);
        // Speech, favourite and full-screen buttons stay hidden until a row is shown in the side
        // panel.
        speechbtn.setVisibility(View.GONE);
        Button addfavbtn = (Button)findViewById(R.id.hist_AddFavButton);
        addfavbtn.setVisibility(View.GONE);
        Button fullscreenbtn = (Button)findViewById(R.id.hist_FullScreenButton);
        fullscreenbtn.setVisibility(View.GONE);
        ImageButton menuButton = (ImageButton)findViewById(R.id.hist_MenuButton);

        hst = (ListView)findViewById(R.id.hist_listView);
        // Enables the long-press context menu for history rows.
        registerForContextMenu(hst);

        hst.setAdapter(adapter);


             //  Set listener for side menu drawer:
        menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.START);
                }
        });

        speechbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                spp.speak(selectedWord, selectedDirection);

            }

        });


        // Opens the entry currently in the side panel in WrdActivity, with the same Bundle keys as
        // the non-panel path of onItemClick.
        fullscreenbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // We need an Intent object to start another activity
                Intent intent = new Intent(getBaseContext(), WrdActivity.class);
                MyApp mya =(MyApp)getApplicationContext();
                bundle.putInt("direction", selectedDirection);
                bundle.putInt("dictid", wordid);
                bundle.putString("descrhtml",selectedDescription);
                bundle.putString("word", selectedWord);
                bundle.putString("caseword", selectedDefinition);
                bundle.putBoolean("camefromwidget", false);
                // The selected position and the whole id list go through MyApp rather than the
                // Bundle, so WrdActivity can reach neighbouring history entries.
                mya.setSelectedIndex(selectedPosition);
                mya.setIndexList(indexList);

                // Making the transition to another activity, we pass the data to this activity
                intent.putExtras(bundle);

                startActivityForResult(intent, 0);

            }
        });

        addfavbtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A wordid of 0 means no entry has been loaded, so the button does nothing then.
                if (!wordid.equals(0)) {
                    MyApp mya = (MyApp) getApplicationContext();
                    // Toggles the favourite state: an existing favourite is removed and the star
                    // shows as an outline; otherwise it is added with the current word data and
                    // the star is filled.
                    if (mya.getDbHelper().isFavorite(wordid).equals(true)) {
                        mya.getDbHelper().removeFromFavorites(wordid);
                        Toast.makeText(getApplicationContext(),getText(R.string.removedfromfav),Toast.LENGTH_SHORT).show();
                        addfavbtn.setBackgroundResource(R.drawable.ic_star_border_white_36dp);

                    } else {
                        mya.getDbHelper().addToFavorites(selectedWord,selectedDefinition,selectedDirection,wordid,mya.getReference());
                        Toast.makeText(getApplicationContext(),getText(R.string.addedtofav),Toast.LENGTH_SHORT).show();
                        addfavbtn.setBackgroundResource(R.drawable.ic_star_white_36dp);


                    }
                }
            }
        });


        hst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Records the tapped row and maps it to its dictionary id through indexList.
                selectedPosition = position;
                Bundle bundle = new Bundle();
                wordid = indexList.get(position);


                Cursor cursor;
                MyApp mya = (MyApp) getApplicationContext();

                // In reference mode the entry comes from the reference table, otherwise from the
                // word table; both cursors are read with the same column names.
                if (mya.getReference() == true)
                    cursor = mya.getDbHelper().getReferenceEntry(wordid);
                else cursor = mya.getDbHelper().getWordEntry(wordid);

                    // If the cursor has no row, the selected* fields keep their previous values
                    // and those are what gets shown and added to history.
                    if (cursor.moveToFirst()) {
                        int directionIndex = cursor.getColumnIndex("direction");
                        int definitionIndex = cursor.getColumnIndex("caseword");
                        int wordIndex = cursor.getColumnIndex("word");
                        // When the database stores descriptions as blobs, the "descrblob" bytes
                        // are turned into text with ShuffledStringDecoder; otherwise the plain
                        // "descr" column is used.
                        if (mya.getDbHelper().blobDescriptions) {
                            byte[] arrayOfBytes = cursor.getBlob(cursor.getColumnIndex("descrblob"));
                            ShuffledStringDecoder shuffle = new ShuffledStringDecoder();
                            selectedDescription = shuffle.decode(arrayOfBytes);
                        } else {
                            int descrIndex = cursor.getColumnIndex("descr");
                            selectedDescription = cursor.getString(descrIndex);
                        }
                        selectedDefinition = cursor.getString(definitionIndex);
                        selectedWord = cursor.getString(wordIndex);
                        selectedDirection = cursor.getInt(directionIndex);
                        // Reference entries also carry a parent id, which becomes the app's page
                        // number; onDestroy resets it to 0.
                        if (mya.getReference() == true) {
                            int parentidIndex = cursor.getColumnIndex("parentid");
                            wordparentid = cursor.getInt(parentidIndex);
                            mya.setPageNumber(wordparentid);
                        }

                    }

                cursor.close();

                // The opened entry is written back to history with the current reference flag.
                mya.getDbHelper().addToHistory(selectedWord,selectedDefinition,selectedDirection,wordid, mya.getReference());

                ListView lv = (ListView)findViewById(R.id.hist_listView);
                // Marks the row as checked so the adapter draws it with the theme highlight.
                lv.setItemChecked(position, true);

                // Side-panel path: renders the description to HTML, shows the panel, sizes the
                // header text and reveals the action buttons.
                if (showArticleNear.equals(true)) {
                    renderedHtml = mya.buildHtml(selectedDescription, true);
                    WebView showearea = (WebView) findViewById(R.id.hist_webViewHtml);
                    TextView wordtv = (TextView)findViewById(R.id.hist_wordtextView);
                    Animation slideIn = AnimationUtils.loadAnimation(baseContext, R.anim.slide_in_right);
                    LinearLayout ll = (LinearLayout)findViewById(R.id.hist_rightLinearLayout);
                    // The slide-in animation plays only when the panel is not already visible, so
                    // tapping another row while it is open just swaps its content.
                    if (ll.getVisibility()!=View.VISIBLE) {
                        ll.startAnimation(slideIn);
                    }
                    ll.setVisibility(View.VISIBLE);
                    showearea.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", "about:blank");
                    showearea.setBackgroundColor(Color.TRANSPARENT);

                    // Autoresize text according to the word length:
                    if (selectedDefinition.length()>400)
                        wordtv.setText(selectedDefinition.substring(0,400).concat("..."));
                    else wordtv.setText(selectedDefinition);
                    Float wordsize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(baseContext).getString("fontsize", "20"));
                    Float newfont = wordsize;
                    // The header size is 50 times the preferred size divided by the text length,
                    // then clamped to between 10 and preferred+2; e.g. preferred 20 gives 200 for
                    // 5 characters (clamped to 22), 20 for 50 characters, and 5 for 200 characters
                    // (raised to 10). An empty text keeps 20.
                    if (selectedDefinition.length() > 0)
                        newfont = 1/((float)selectedDefinition.length())*50*wordsize;
                    if (newfont > wordsize+2) newfont = wordsize + 2;
                    if (newfont < 10) newfont = 10f;
                    wordtv.setTextSize(newfont);

                    Button addfavbtn = (Button)findViewById(R.id.hist_AddFavButton);
                    addfavbtn.setVisibility(View.VISIBLE);
                    Button fullscreenbtn = (Button)findViewById(R.id.hist_FullScreenButton);
                    fullscreenbtn.setVisibility(View.VISIBLE);

                    if (mya.getDbHelper().isFavorite(wordid).equals(true)) {
                        addfavbtn.setBackgroundResource(R.drawable.ic_star_white_36dp);
                    } else addfavbtn.setBackgroundResource(R.drawable.ic_star_border_white_36dp);
                    // The speech button appears only when the SpeechPlayer supports the entry's
                    // direction.
                    if (spp.isSupported(selectedDirection))
                        speechbtn.setVisibility(View.VISIBLE);
                    else speechbtn.setVisibility(View.GONE);
                } else {

                    // Full-screen path: passes the entry fields to WrdActivity in a Bundle and the
                    // position and id list through MyApp.
                    bundle.putInt("direction",selectedDirection);
                    bundle.putInt("dictid",wordid);
                    bundle.putBoolean("camefromwidget", false);
                    bundle.putString("descrhtml",selectedDescription);
                    bundle.putString("word",selectedWord);
                    bundle.putString("caseword",selectedDefinition);
                    mya.setSelectedIndex(position);
                    mya.setIndexList(indexList);
                    Intent intent = new Intent(getBaseContext(), WrdActivity.class);
                    // Making the transition to another activity, we pass the data to this activity
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 0);
               }
            }
        });


    }

    /**
     * Releases the banner rotator, database and speech player, and resets the page number set for
     * reference entries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MyApp)getApplicationContext()).bannerRotator.destroy();
        ((MyApp)getApplicationContext()).getDbHelper().close();
        spp.shutdown();
        MyApp mya =(MyApp)getApplicationContext();
        mya.setPageNumber(0);
    }

    /**
     * Closes the database while the activity is in the background; onResume reopens it.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MyApp)getApplicationContext()).bannerRotator.pause();
        ((MyApp)getApplicationContext()).getDbHelper().close();
    }


    /**
     * Rebuilds the whole screen state from preferences and the database, so changes made in other
     * screens, such as history added in WrdActivity, appear on return.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MyApp myapp = (MyApp)getApplicationContext();
        myapp.bannerRotator.start(this, adsLayout);
        updateAdsVisibility();

        DictDatabase dbh = myapp.getDbHelper();
        // Reopens the database closed in onPause before any query below.
        if (!dbh.isOpen())
            dbh.open();

        // The previous selection is unchecked only if it is still in range, since the list can
        // shrink between visits.
        if (selectedPosition >= 0)
            if (selectedPosition < ((ListView)findViewById(R.id.hist_listView)).getCount())
                ((ListView)findViewById(R.id.hist_listView)).setItemChecked(selectedPosition, false);

        ListView lv = (ListView)findViewById(R.id.hist_listView);

        String definition = "";
        // Reloads history from scratch: both lists are cleared first, then each row adds its id
        // and display text in the same order.
        Cursor c = ((MyApp) this.getApplicationContext()).getDbHelper().getHistory();
        indexList.clear();
        mylist.clear();
        if (c.moveToFirst()) {
            int definitionIndex = c.getColumnIndex("caseword");
            int wordidIndex = c.getColumnIndex("dict_id");
            // The loop reuses the wordid field, so after loading it holds the last row's dict_id.
            do {
                definition = c.getString(definitionIndex);
                wordid = c.getInt(wordidIndex);
                indexList.add(wordid);
                mylist.add(definition);
            } while (c.moveToNext());
        }
        c.close();
        adapter.notifyDataSetChanged();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean fullScreen = sharedPref.getBoolean("showFullScreen", false);

        WebView showearea = (WebView) findViewById(R.id.hist_webViewHtml);
        // Zoom is configured only in reference mode; "webviewZoom" (default true) decides whether
        // the built-in zoom controls appear.
        if (myapp.getReference() == true) {
            Boolean zoompolicy = sharedPref.getBoolean("webviewZoom", true);
            showearea.getSettings().setSupportZoom(true);
            if (zoompolicy == false)
                showearea.getSettings().setBuiltInZoomControls(false);
            else showearea.getSettings().setBuiltInZoomControls(true);
        }

        fontSize = Float.valueOf(sharedPref.getString("fontsize", "20"));

        // Applies or removes the window's full-screen flag on every resume so a changed preference
        // takes effect.
        if (!fullScreen) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The side panel starts hidden on each resume, which makes the next tap play its slide-in
        // animation.
        findViewById(R.id.hist_rightLinearLayout).setVisibility(View.GONE);
        LinearLayout topLine = (LinearLayout)findViewById(R.id.hist_topLinearLayout);

        // The theme is stored as a string preference and parsed to an int; it also selects the
        // header background below.
        listTheme = Integer.valueOf(sharedPref.getString("listTheme","2"));
        TextView wordtv = (TextView)findViewById(R.id.hist_wordtextView);
        LinearLayout wordll = (LinearLayout)findViewById(R.id.hist_showword);
        switch (listTheme) {
            case 1: wordll.setBackgroundResource(R.drawable.row_select_black); break;
            case 2: wordll.setBackgroundResource(R.drawable.row_select_blue); break;
            case 3: wordll.setBackgroundResource(R.drawable.row_select_green); break;
            case 4: wordll.setBackgroundResource(R.drawable.row_select_grey); break;
            case 5: wordll.setBackgroundResource(R.drawable.row_select_orange); break;
            case 6: wordll.setBackgroundResource(R.drawable.row_select_pink); break;
            case 7: wordll.setBackgroundResource(R.drawable.row_select_purple); break;
            case 8: wordll.setBackgroundResource(R.drawable.row_select_white); break;
        }

        ImageButton menuButton = (ImageButton)findViewById(R.id.hist_MenuButton);
        menuButton.getBackground().setColorFilter(getResources().getColor(myapp.getThemeButtonColor() ), PorterDuff.Mode.MULTIPLY);
        // Header text and size repeat the onItemClick rules: over 400 characters are cut to 400
        // plus "...", and the size is clamped between 10 and preferred+2.
        if (selectedDefinition.length()<=400)
            wordtv.setText(selectedDefinition);
        else wordtv.setText(selectedDefinition.substring(0,400).concat("..."));
        Float wordsize = Float.valueOf(sharedPref.getString("fontsize", "20"));
        Float newfont = wordsize;
        if (selectedDefinition.length()>0)
            newfont = 1 / ((float)selectedDefinition.length())*50*wordsize;
        if (newfont > wordsize+2) newfont = wordsize + 2;
        if (newfont < 10) newfont = 10f;
        wordtv.setTextSize(newfont);
        // Re-renders the last selected description so the hidden panel is current if it is shown
        // again.
        renderedHtml = myapp.buildHtml(selectedDescription, true);
        showearea.loadDataWithBaseURL(null, renderedHtml, "text/html", "utf-8", "about:blank");
        showearea.setBackgroundColor(Color.TRANSPARENT);

        getWindow().setBackgroundDrawableResource(myapp.getThemeBackground());
        topLine.setBackgroundResource(myapp.getThemeTopDrawable());
        wordtv.setTextColor(getResources().getColor(myapp.getThemeTextColor()));

            // Defaults to true, so the embedded font from MyApp is used unless the user turns it
            // off.
            useEmbeddedFont = sharedPref.getBoolean("useEmbeddedFont", true);

            if (useEmbeddedFont) {
                embeddedTypeface = myapp.getFont();
                wordtv.setTypeface(embeddedTypeface);
            }
    }

}
