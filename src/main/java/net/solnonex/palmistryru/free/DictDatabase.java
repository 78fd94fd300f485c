package net.solnonex.palmistryru.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

/**
 * The dictionary (dict.db, read-only) and the user's history and favourites (fav.db), both in the
 * folder of the "dbpath" preference. Nothing is opened until the first call, and a call made while
 * closed opens the files again.
 */
public class DictDatabase {
	Context context;
	SQLiteDatabase dict;
	SQLiteDatabase fav;
	/** True when the entries keep their descriptions in a descrblob column instead of descr. */
	public Boolean blobDescriptions = false;

	public DictDatabase(Context context) {
		this.context = context;
	}

	public void open() {
		if (isOpen()) return;
		String path = PreferenceManager.getDefaultSharedPreferences(context).getString("dbpath", "");
		dict = SQLiteDatabase.openDatabase(path + "/dict.db", null, SQLiteDatabase.OPEN_READONLY);
		fav = SQLiteDatabase.openDatabase(path + "/fav.db", null, SQLiteDatabase.OPEN_READWRITE);
		Cursor c = dict.rawQuery("SELECT * FROM entries LIMIT 0", null);
		blobDescriptions = c.getColumnIndex("descrblob") >= 0;
		c.close();
	}

	public void close() {
		if (dict != null) dict.close();
		if (fav != null) fav.close();
		dict = null;
		fav = null;
	}

	public boolean isOpen() {
		return dict != null && dict.isOpen() && fav != null && fav.isOpen();
	}

	private SQLiteDatabase dict() {
		open();
		return dict;
	}

	private SQLiteDatabase fav() {
		open();
		return fav;
	}

	/** All entries (id, caseword) in the dictionary's order. */
	public Cursor getEntries() {
		return dict().rawQuery("SELECT id, caseword FROM entries ORDER BY id", null);
	}

	public Cursor getWordEntry(Integer id) {
		return dict().rawQuery("SELECT * FROM entries WHERE id = ?", new String[] { id.toString() });
	}

	/** Reference entries stand in the same table and carry their chapter in parentid. */
	public Cursor getReferenceEntry(Integer id) {
		return getWordEntry(id);
	}

	/** dict_id and caseword, newest first. */
	public Cursor getHistory() {
		return fav().rawQuery("SELECT dict_id, caseword FROM history ORDER BY _id DESC", null);
	}

	/** An entry stands once: viewing it again moves it to the top. */
	public void addToHistory(String word, String caseword, Integer direction, Integer id, Boolean reference) {
		removeFromHistory(id);
		fav().insert("history", null, entryValues(word, caseword, direction, id, reference));
	}

	public void removeFromHistory(Integer id) {
		fav().delete("history", "dict_id = ?", new String[] { id.toString() });
	}

	public void clearHistory() {
		fav().delete("history", null, null);
	}

	/** dict_id and caseword, in the order they were added. */
	public Cursor getFavorites() {
		return fav().rawQuery("SELECT dict_id, caseword FROM favorites ORDER BY _id", null);
	}

	public Boolean isFavorite(Integer id) {
		Cursor c = fav().rawQuery("SELECT dict_id FROM favorites WHERE dict_id = ?", new String[] { id.toString() });
		Boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public void addToFavorites(String word, String caseword, Integer direction, Integer id, Boolean reference) {
		removeFromFavorites(id);
		fav().insert("favorites", null, entryValues(word, caseword, direction, id, reference));
	}

	public void removeFromFavorites(Integer id) {
		fav().delete("favorites", "dict_id = ?", new String[] { id.toString() });
	}

	public void clearFavorites() {
		fav().delete("favorites", null, null);
	}

	/** The premium state kept in fav.db; the shipped file says not premium. */
	public Boolean isPremium() {
		Cursor c = fav().rawQuery("SELECT state FROM premium", null);
		Boolean premium = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		return premium;
	}

	private ContentValues entryValues(String word, String caseword, Integer direction, Integer id, Boolean reference) {
		ContentValues values = new ContentValues();
		values.put("dict_id", id);
		values.put("word", word);
		values.put("caseword", caseword);
		values.put("direction", direction);
		values.put("reference", reference ? 1 : 0);
		return values;
	}
}
