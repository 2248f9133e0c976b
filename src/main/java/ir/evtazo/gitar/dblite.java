/*
 * Gives read and write access to a prebuilt SQLite file that ships in assets and is copied into
 * the app's files directory on first use. The constructor works out the target path, and baze must
 * run before any query method, because each of them uses sqldb. Rows of table "bir" are read by
 * column index 0 to 4 into maps keyed id, name, qari, save and fav. fav is turned into a drawable
 * resource id for display.
 */
package ir.evtazo.gitar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class dblite extends SQLiteOpenHelper {

	private final Context mzamine;
	/**
	 * Static, so each constructor call overwrites it for all instances.
	 */
	private static String masirdb = null;
	public final String onvandb = "torki";
	public SQLiteDatabase sqldb;
	private static String dbjadval = "bir";

	public dblite(Context context) {
		// The database named here is never used; onCreate and onUpgrade are empty, and the real
		// file is opened by path in baze.
		super(context, "biranim",null,1 );
		this.mzamine = context;
		masirdb = context.getFilesDir().getPath() + "/" + onvandb;
	}

	private boolean livedb() {
		File dbfile = new File(masirdb);
		return dbfile.exists();
	}

	// Copies the bundled database from assets into the app's files directory
	private boolean dbcreat() {
		try {
			FileOutputStream os = new FileOutputStream(masirdb);
			InputStream fis = this.mzamine.getAssets().open(onvandb);
			byte[] buffer = new byte[1024];
			int length = 0;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while ((length = fis.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			fis.close();
			return true;
		} catch (Exception e) {

		}
		// Any exception during the copy lands here, and baze then skips opening.
		return false;

	}

	/**
	 * Copies the asset if the file is absent, then calls itself once more; that second call finds
	 * the file and opens it.
	 */
	public void baze() {
		if (!livedb()) {
			if (dbcreat()) {
				baze();
			}

		} else {
			try {
				// If opening throws, sqldb keeps its previous value.
				sqldb = SQLiteDatabase.openDatabase(new File(masirdb).getAbsolutePath(), null,SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public synchronized void close() {
		// Closes the database opened in baze rather than delegating to the helper.
		sqldb.close();
	}

	/**
	 * Returns true when at least one row with that id was updated, and false when no row matches.
	 */
	public boolean tanzimvazeghalb(int id,int fav) {
		ContentValues cv = new ContentValues();
		cv.put("fav", fav);
		return sqldb.update(dbjadval, cv, "id = ?",
				new String[] { String.valueOf(id) }) >= 1;
	}

	public int getvazeghalb(int id) {
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE id = '" + id + "'", null);
		cursor.moveToFirst();
		// Column 4 is fav; a row with this id must exist and hold a numeric value.
		int vaz = Integer.parseInt(cursor.getString(4));
		cursor.close();
		return vaz;
	}
	
	
	public List<HashMap<String, Object>> gettblghalb() {
		// Only favourite rows are returned.
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE fav='1' ", null);
		List<HashMap<String, Object>> keys = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", cursor.getString(0));
            map.put("name", cursor.getString(1));
            map.put("qari", cursor.getString(2));
            map.put("save", cursor.getString(3));
            // Because the query keeps only fav='1' rows, the check below also resolves to
            // b_favone.
            map.put("fav", R.drawable.b_favone);
            
//fav
            if (cursor.getString(4).equals("1"))
                map.put("fav", R.drawable.b_favone);
            else
                map.put("fav", R.drawable.b_favnot);
            
			keys.add(map);
		}
		cursor.close();
		return keys;
	}
	
	
	public List<HashMap<String, Object>> getTableOfjozha(String qari) {
		// The qari value is bound as a parameter rather than joined into the SQL text.
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE qari = ? ", new String[] { String.valueOf(qari) });
		List<HashMap<String, Object>> keys = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("name", cursor.getString(1));
			map.put("qari", cursor.getString(2));
			keys.add(map);
		}
		cursor.close();
		return keys;
	}

	/**
	 * The argument is compared against the id column, and a matching row must exist for
	 * moveToFirst to succeed.
	 */
	public HashMap<String, Object> getmatnmain(String name) {
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE id = ? ", new String[] { String.valueOf(name) });
        cursor.moveToFirst();
		HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", cursor.getString(0));
        map.put("name", cursor.getString(1));
        map.put("qari", cursor.getString(2));
        map.put("save", cursor.getString(3));
        if (cursor.getString(4).equals("1"))
            map.put("fav", R.drawable.b_favone);
        else
            map.put("fav", R.drawable.b_favnot);
		cursor.close();
		return map;
	}

	
	public long gettedad() {
		// Counts every row of the table.
		return DatabaseUtils.queryNumEntries(sqldb, dbjadval);
	}

	public List<HashMap<String, Object>> getTableOfjoz() {
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " group by qari order by id", null);
		List<HashMap<String, Object>> keys = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("qari", cursor.getString(2));
			keys.add(map);
		}
		cursor.close();
		return keys;
	}

	public List<HashMap<String, Object>> getTableOfResultsOfSearch(
			String search) {
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE " + search, null);
		List<HashMap<String, Object>> keys = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cursor.getString(0));
			map.put("name", cursor.getString(1));
			keys.add(map);
		}
		cursor.close();
		return keys;
	}

	public Integer count_search(String search) {
		Cursor cursor = sqldb.rawQuery("SELECT * FROM " + dbjadval
				+ " WHERE " + search, null);

		// Uses the same clause form as getTableOfResultsOfSearch, so it returns that method's list
		// size without building maps.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
