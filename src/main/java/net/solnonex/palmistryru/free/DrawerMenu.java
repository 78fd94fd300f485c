/*
 * Builds and handles a side drawer menu whose entries change with the flags given to updateMenu.
 * updateMenu refills the shared items list and records each entry's list position in an index
 * field. The click listener and the adapter both compare a row position against those same fields,
 * to pick an action and an icon. The list starts empty, so nothing appears until updateMenu has
 * run once. Each later call rebuilds every index from scratch.
 */
package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DrawerMenu {
    private MyApp app;
    private Activity activity;
    DrawerLayout drawerLayout;
    ListView listView;
    ArrayList<String> items;
    DrawerMenuAdapter adapter;
    /**
     * Each index holds the row position of its entry, or -1 when the entry is hidden. ListView
     * positions start at 0, so -1 never matches a click or a drawn row.
     */
    Integer removeAdsIndex = -1;
    Integer favoritesIndex = -1;
    Integer historyIndex = -1;
    Integer settingsIndex = -1;
    Integer clearFavoritesIndex = -1;
    Integer clearHistoryIndex = -1;
    Integer infoIndex = -1;

    /**
     * The adapter wraps the same items list that updateMenu fills, so refilling that list and
     * notifying the adapter is enough to redraw the menu.
     */
    public DrawerMenu(Activity activity, MyApp app, DrawerLayout drawerLayout, ListView listView) {
        this.app = app;
        this.drawerLayout = drawerLayout;
        this.listView = listView;
        this.activity = activity;
        items = new ArrayList<String>();
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        adapter = new DrawerMenuAdapter(this.app, R.layout.side_menu_list_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DrawerMenu.DrawerItemClickListener());
    }

    public void updateMenu(Boolean showFavorites, Boolean showHistory, Boolean showSettings, Boolean showInfo, Boolean showClearFavorites, Boolean showClearHistory) {
        // Resetting every index first stops an entry that has just been turned off from keeping
        // its old position and still reacting to clicks.
        removeAdsIndex = -1;
        favoritesIndex = -1;
        historyIndex = -1;
        settingsIndex = -1;
        infoIndex = -1;
        clearFavoritesIndex = -1;
        clearHistoryIndex = -1;
        // i starts at -1 so the first entry added gets position 0. Each added entry takes the next
        // number, so every index equals its entry's position in items. For example, if app.free is
        // true and only history and settings are requested, removeAds is 0, history is 1, settings
        // is 2, and the rest stay -1.
        Integer i = -1;
        items.clear();
        if (app.free) {
            i += 1;
            items.add(app.getString(R.string.removeads));
            removeAdsIndex = i;
        }
        if (showFavorites) {
            i += 1;
            items.add(app.getString(R.string.favorites));
            favoritesIndex = i;
        }
        if (showHistory) {
            i += 1;
            items.add(app.getString(R.string.history));
            historyIndex = i;
        }
        if (showSettings) {
            i += 1;
            items.add(app.getString(R.string.settings));
            settingsIndex = i;
        }
        if (showInfo) {
            i += 1;
            items.add(app.getString(R.string.information));
            infoIndex = i;
        }
        if (showClearFavorites) {
            i += 1;
            items.add(app.getString(R.string.clearfav));
            clearFavoritesIndex = i;
        }
        if (showClearHistory) {
            i += 1;
            items.add(app.getString(R.string.clearhist));
            clearHistoryIndex = i;
        }
        // Without this the ListView keeps showing the old rows even though items has changed.
        adapter.notifyDataSetChanged();
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * The tests below are independent ifs. Shown entries get distinct positions and hidden
         * ones hold -1, so at most one branch runs for a click.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes before the chosen action starts, so it is not left open behind a
            // new screen or dialog.
            drawerLayout.closeDrawer(listView);
            if (position == removeAdsIndex) {
                // Opens the store page for the package id read from the linktofull string
                // resource, using an ACTION_VIEW intent.
                Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getString(R.string.linktofull)));
                activity.startActivity(implicitIntent);
            }
            if (position == favoritesIndex) {
                // Favorites, history, settings and info all use request code 0, so a result
                // handler cannot tell these launches apart by code.
                Intent intent = new Intent(activity,
                        FavActivity.class);
                activity
                        .startActivityForResult(intent, 0);
            }
            if (position == historyIndex) {
                Intent intent = new Intent(activity,
                        HistActivity.class);
                activity
                        .startActivityForResult(intent, 0);
            }
            if (position == settingsIndex) {
                Intent intent = new Intent(activity,
                        Prefs.class);
                activity
                        .startActivityForResult(intent, 0);
            }
            if (position == clearFavoritesIndex) {
                // The clear only happens from the positive button. Cancel, or dismissing the
                // dialog, leaves the data as it is.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearfav)).setCancelable(true).setPositiveButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The database is cleared first, then the host is cast to
                                // FavActivity to reload its list. This entry is only usable when
                                // the drawer belongs to a FavActivity.
                                app.getDbHelper().clearFavorites();
                                ((FavActivity) activity).reloadList();
                                Toast.makeText(app, activity.getText(R.string.favoritescleared), Toast.LENGTH_SHORT).show();
                            }
                        }
                ).setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                ).setIcon(R.drawable.ic_cancel_white_36dp);
                AlertDialog alert = builder.create();
                alert.show();
            }
            if (position == clearHistoryIndex) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("").setMessage(activity.getString(R.string.clearhist)).setCancelable(true).setPositiveButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // As with favorites, the host must be a HistActivity here, because
                                // it is cast to clear its on-screen history after the database
                                // call.
                                app.getDbHelper().clearHistory();
                                ((HistActivity) activity).clearHistory();
                                Toast.makeText(app, activity.getText(R.string.historycleared), Toast.LENGTH_SHORT).show();
                            }
                        }
                ).setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                ).setIcon(R.drawable.ic_cancel_white_36dp);
                AlertDialog alert = builder.create();
                alert.show();
            }
            if (position == infoIndex) {
                // The intent is built from the application context rather than the activity. It is
                // still launched through the activity, so it opens as a normal child screen.
                Intent intent = new Intent(app,
                        AboutActivity.class);
                activity
                        .startActivityForResult(intent, 0);
            }
        }
    }


    public class DrawerMenuAdapter extends ArrayAdapter<String> {

        public DrawerMenuAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Every call inflates a new row. The icon is chosen by comparing the position with the
         * same index fields the click listener uses, so an icon always matches the action behind
         * its row. Both clear entries share the cancel icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = activity.getLayoutInflater();
            View row = inflater.inflate(R.layout.side_menu_list_item, parent, false);
            TextView rowLabel = (TextView) row.findViewById(R.id.row_rowlabel);
            rowLabel.setText(items.get(position));
            rowLabel.setTextColor(ContextCompat.getColor(app, R.color.blacktext));
            if (position == removeAdsIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_36dp, 0, 0, 0);
            }
            if (position == favoritesIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_special_white_36dp, 0, 0, 0);
            }
            if (position == historyIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_history_white_36dp, 0, 0, 0);
            }
            if (position == settingsIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_white_36dp, 0, 0, 0);
            }
            if (position == infoIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_white_36dp, 0, 0, 0);
            }
            if (position == clearFavoritesIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_white_36dp, 0, 0, 0);
            }
            if (position == clearHistoryIndex) {
                rowLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_white_36dp, 0, 0, 0);
            }
            // The padding is given in pixels and sets the gap between the left icon and the label.
            rowLabel.setCompoundDrawablePadding(16);
            return row;
        }
    }
}
