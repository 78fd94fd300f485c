package net.solnonex.palmistryru.free;

import android.database.Cursor;

/** Favourites: the main screen's list, read from the favourites. */
public class FavActivity extends MainActivity {

    @Override
    Cursor queryList() {
        return ((MyApp) getApplicationContext()).getDbHelper().getFavorites();
    }

    @Override
    void setupMenu() {
        sideMenu.updateMenu(false, false, true, false, true, false);
    }

    @Override
    void onFirstStart() {
    }
}
