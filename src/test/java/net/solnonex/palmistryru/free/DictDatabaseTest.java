/*
 * Tests of the DictDatabase that MyApp hands out, over files that TestSupport.install copies into
 * a folder. They check that history is newest first with each entry once, that favourites can be
 * added, found, removed and cleared, and that the premium state is read from fav.db. They also
 * check that closing, directly or through onLowMemory, is undone by the next query.
 */
package net.solnonex.palmistryru.free;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DictDatabase as MyApp creates it, and the app's premium state and low-memory close. */
@RunWith(RobolectricTestRunner.class)
public class DictDatabaseTest {
    MyApp app;
    DictDatabase db;
    File dir;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        dir = TestSupport.install(app);
        db = app.getDbHelper();
    }

    /**
     * Reads dict_id from a fresh cursor, whose position starts before the first row, then closes
     * it.
     */
    static ArrayList<Integer> ids(Cursor c) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        while (c.moveToNext()) ids.add(c.getInt(c.getColumnIndex("dict_id")));
        c.close();
        return ids;
    }

    @Test
    public void historyIsNewestFirstWithEachEntryOnce() {
        db.addToHistory("линия жизни", "Линия жизни", 1, 2, true);
        db.addToHistory("линия сердца", "Линия сердца", 1, 3, true);
        // Re-adding id 2 deletes its old row and inserts a newer one, so it comes first: [2, 3].
        db.addToHistory("линия жизни", "Линия жизни", 1, 2, true);
        assertEquals("[2, 3]", ids(db.getHistory()).toString());
        db.removeFromHistory(2);
        assertEquals("[3]", ids(db.getHistory()).toString());
        db.clearHistory();
        assertEquals("[]", ids(db.getHistory()).toString());
    }

    @Test
    public void favouritesAreAddedFoundRemovedAndCleared() {
        db.addToFavorites("холм венеры", "Холм Венеры", 1, 6, true);
        db.addToFavorites("форма руки", "Форма руки", 1, 8, true);
        assertTrue(db.isFavorite(6));
        // Id 7 was never added.
        assertFalse(db.isFavorite(7));
        db.removeFromFavorites(6);
        assertFalse(db.isFavorite(6));
        assertEquals("[8]", ids(db.getFavorites()).toString());
        db.clearFavorites();
        assertEquals("[]", ids(db.getFavorites()).toString());
    }

    @Test
    public void premiumIsReadOnceFromTheShippedFile() {
        assertFalse(app.isPremium());
        // Writes the premium state through a separate connection.
        SQLiteDatabase fav = SQLiteDatabase.openDatabase(dir + "/fav.db", null, SQLiteDatabase.OPEN_READWRITE);
        fav.execSQL("UPDATE premium SET state = 1");
        fav.close();
        // Closed so that the next isPremium reopens fav.db and sees the new row.
        db.close();
        assertTrue(db.isPremium());
        // The app's value does not follow the file change, unlike a fresh read through
        // DictDatabase.
        assertFalse(app.isPremium());
    }

    @Test
    public void aCallAfterCloseOrLowMemoryOpensTheFilesAgain() {
        db.open();
        // The app's low-memory handler closes both files, as the next assert shows.
        app.onLowMemory();
        assertFalse(db.isOpen());
        // The query reopens both files through dict() before it runs.
        Cursor entry = db.getWordEntry(2);
        assertTrue(entry.moveToFirst());
        assertEquals("Линия жизни", entry.getString(entry.getColumnIndex("caseword")));
        assertEquals(1, entry.getInt(entry.getColumnIndex("parentid")));
        entry.close();
        assertTrue(db.isOpen());
        // The installed dict.db has no descrblob column.
        assertFalse(db.blobDescriptions);
    }
}
