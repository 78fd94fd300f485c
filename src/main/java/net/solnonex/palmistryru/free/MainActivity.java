/*
 * Shows a tappable list of dictionary entries taken from queryList, which subclasses override
 * (FavActivity lists favourites). reloadList fills two parallel lists from the cursor: the shown
 * words, and the dictionary ids at the same positions. onResume reapplies the preferences, theme
 * and ad banner, then reloads, so changes made on other screens appear on return. A tap reads the
 * entry with readEntry, adds it to history and hands the position and id list to MyApp before
 * starting WrdActivity, which steps through that same list.
 */
package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** The main screen: the list of the dictionary's entries. */
public class MainActivity extends Activity {
        /**
         * Display words; position i here and in indexList describe the same row.
         */
        ArrayList<String> mylist;
        ArrayList<Integer> indexList;
        /**
         * Wraps mylist itself, so reloadList only has to refill the list and notify the adapter.
         */
        EntryAdapter adapter;
        DrawerMenu sideMenu;
        DrawerLayout drawerLayout;
        RelativeLayout adsLayout;
        /**
         * Defaults only until onResume reads the font preferences.
         */
        Boolean useEmbeddedFont = false;
        Typeface embeddedTypeface;
        Float fontSize = 20f;

    public class EntryAdapter extends ArrayAdapter<String> {
        public EntryAdapter(Context context, ArrayList<String> strings) {
            super(context, R.layout.table_row, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Size, padding, font and colour as HistActivity's rows have them.
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.table_row, parent, false);
            tv.setTextSize(fontSize);
            tv.setText(mylist.get(position));
            // Padding is half the font size on every side, truncated to int: 20 gives 10, 15 gives
            // 7.
            Integer wspace = (int)(fontSize/2);
            tv.setPadding(wspace,wspace,wspace,wspace);
            if (useEmbeddedFont)
                tv.setTypeface(embeddedTypeface);
            tv.setTextColor(getResources().getColor(((MyApp) getApplicationContext()).getThemeTextColor()));
            return tv;
        }
    }

    /**
     * Reads one entry into the bundle that WrdActivity takes. In a reference the entry's parentid
     * becomes the app's page number, as in HistActivity.
     */
    static Bundle readEntry(MyApp mya, Integer id) {
        Bundle bundle = new Bundle();
        Cursor cursor;
        // MyApp's reference flag picks the query; both queries read the same entries table by id.
        if (mya.getReference() == true)
            cursor = mya.getDbHelper().getReferenceEntry(id);
        else cursor = mya.getDbHelper().getWordEntry(id);
        // With no matching row the bundle stays empty, so callers get null strings and 0 for the
        // ints.
        if (cursor.moveToFirst()) {
            // Decided once when the database opens, from whether the entries table has a descrblob
            // column.
            if (mya.getDbHelper().blobDescriptions) {
                byte[] arrayOfBytes = cursor.getBlob(cursor.getColumnIndex("descrblob"));
                bundle.putString("descrhtml", new ShuffledStringDecoder().decode(arrayOfBytes));
            } else bundle.putString("descrhtml", cursor.getString(cursor.getColumnIndex("descr")));
            bundle.putInt("direction", cursor.getInt(cursor.getColumnIndex("direction")));
            bundle.putInt("dictid", id);
            bundle.putString("word", cursor.getString(cursor.getColumnIndex("word")));
            bundle.putString("caseword", cursor.getString(cursor.getColumnIndex("caseword")));
            bundle.putBoolean("camefromwidget", false);
            // A side effect on MyApp, beyond the returned bundle.
            if (mya.getReference() == true)
                mya.setPageNumber(cursor.getInt(cursor.getColumnIndex("parentid")));
        }
        cursor.close();
        return bundle;
    }

    /** Adds the entry to history and opens it, handing the position and the list to MyApp. */
    void openEntry(int position) {
        MyApp mya = (MyApp) getApplicationContext();
        // Valid because reloadList fills indexList in step with the adapter's list.
        Integer wordid = indexList.get(position);
        Bundle bundle = readEntry(mya, wordid);
        mya.getDbHelper().addToHistory(bundle.getString("word"), bundle.getString("caseword"), bundle.getInt("direction"), wordid, mya.getReference());
        // WrdActivity's previous and next buttons start from this position in this list.
        mya.setSelectedIndex(position);
        mya.setIndexList(indexList);
        Intent intent = new Intent(getBaseContext(), WrdActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * reloadList reads the id from column 0 and the shown word from column 1, so overrides must
     * return that shape.
     */
    Cursor queryList() {
        return ((MyApp) getApplicationContext()).getDbHelper().getEntries();
    }

    void setupMenu() {
        sideMenu.updateMenu(true, true, true, true, false, false);
    }

    /** Once per start: the rate dialog, and fresh remote settings (ads, database version). */
    void onFirstStart() {
        new RateAppDialog().maybeShowRateDialog(this);
        final MyApp mya = (MyApp) getApplicationContext();
        // load blocks on the network, so it runs off the main thread; it writes preferences and
        // returns nothing here.
        new Thread(new Runnable() {
            public void run() {
                mya.contentLoader.load();
            }
        }).start();
    }

    /**
     * An empty cursor leaves both lists empty and the list view blank.
     */
    public void reloadList() {
        Cursor c = queryList();
        indexList.clear();
        mylist.clear();
        if (c.moveToFirst()) {
            do {
                indexList.add(c.getInt(0));
                mylist.add(c.getString(1));
            } while (c.moveToNext());
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_main);
        MyApp ma = (MyApp) getApplicationContext();
        adsLayout = (RelativeLayout) findViewById(R.id.main_adsLinearLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_slideHolderLeft);
        sideMenu = new DrawerMenu(this, ma, drawerLayout, (ListView) findViewById(R.id.main_SideMenuLeftListView));
        setupMenu();
        indexList = new ArrayList<Integer>();
        mylist = new ArrayList<String>();
        adapter = new EntryAdapter(this, mylist);
        ListView lv = (ListView) findViewById(R.id.main_listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(position);
            }
        });
        ((ImageButton) findViewById(R.id.main_MenuButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // The bundle is null only on a fresh creation, not on recreation after rotation, so the
        // rate dialog and the settings load run once per start.
        if (savedInstanceState == null) onFirstStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MyApp) getApplicationContext()).bannerRotator.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApp myapp = (MyApp) getApplicationContext();
        // The rotator gets this screen's container; it shows ads only in the free build, and
        // otherwise the container is hidden as well.
        myapp.bannerRotator.start(this, adsLayout);
        myapp.bannerRotator.setActive(myapp.free);
        adsLayout.setVisibility(myapp.free ? View.VISIBLE : View.GONE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPref.getBoolean("showFullScreen", false)) getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The preference is stored as a string; a value that is not a number makes Float.valueOf
        // throw.
        fontSize = Float.valueOf(sharedPref.getString("fontsize", "20"));
        useEmbeddedFont = sharedPref.getBoolean("useEmbeddedFont", true);
        if (useEmbeddedFont) embeddedTypeface = myapp.getFont();
        getWindow().setBackgroundDrawableResource(myapp.getThemeBackground());
        ((LinearLayout) findViewById(R.id.main_topLinearLayout)).setBackgroundResource(myapp.getThemeTopDrawable());
        ((ImageButton) findViewById(R.id.main_MenuButton)).getBackground().setColorFilter(getResources().getColor(myapp.getThemeButtonColor()), PorterDuff.Mode.MULTIPLY);
        // Reloading on each resume picks up history or favourites changed while another screen was
        // in front.
        reloadList();
    }
}
