/*
 * Base for table helpers: subclasses implement CreateTable and onUpdate and build on the protected
 * calls, each of which goes through openDatabase first. The connection is therefore opened lazily
 * and reused by later calls on the same helper. Map values become ContentValues by their Java
 * type, and query rows come back as maps of text.
 */
package pr.android.taojia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pr.android.taojia.constant.DbConstant;

/**
 * Holds the connection to the app database (DbConstant.DB_NAME) and the plain save, update, delete
 * and query calls that the table helpers build on.
 */
public abstract class DbHelper {
	protected SQLiteDatabase mDatabase;

	public abstract void CreateTable(Context context);

	public abstract void onUpdate(Context context);

	/**
	 * Opens the database once and keeps it in mDatabase. A closed connection, or one to another
	 * file than the context's, is replaced.
	 */
	protected synchronized SQLiteDatabase openDatabase(Context context) {
		String path = context.getDatabasePath(DbConstant.DB_NAME).getPath();
		// For example, a helper used first with one context and later with one whose database path
		// differs closes the first connection and opens the second. An equal path reuses the
		// connection.
		if (mDatabase == null || !mDatabase.isOpen() || !path.equals(mDatabase.getPath())) {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = context.openOrCreateDatabase(DbConstant.DB_NAME, Context.MODE_PRIVATE, null);
		}
		return mDatabase;
	}

	protected void createTables(Context context, String sql) {
		openDatabase(context).execSQL(sql);
	}

	/**
	 * Inserts one row and returns its row id, or -1 on failure.
	 */
	protected long save(Context context, String table, Map<String, Object> values) {
		return openDatabase(context).insert(table, null, toContentValues(values));
	}

	/**
	 * Returns the number of rows changed. whereArgs fill the where's ? marks.
	 */
	protected int update(Context context, String table, Map<String, Object> values, String where, String... whereArgs) {
		// An empty where becomes null, which makes SQLite update every row.
		return openDatabase(context).update(table, toContentValues(values), emptyToNull(where), whereArgs);
	}

	/**
	 * A null or empty where deletes every row. Returns the number of rows deleted.
	 */
	protected int delete(Context context, String table, String where) {
		return openDatabase(context).delete(table, emptyToNull(where), null);
	}

	/**
	 * Each row is a map from column name to the column's text (null for NULL). Returns null, not an
	 * empty list, when there are no rows.
	 */
	protected List<Map<String, Object>> executeQuery(Context context, String sql) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		// No selection arguments are passed, so sql must already carry its values.
		Cursor cursor = openDatabase(context).rawQuery(sql, null);
		try {
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					// getString reads every column as text, so an INTEGER 5 comes back as "5" and
					// callers parse numbers themselves.
					row.put(columns[i], cursor.getString(i));
				}
				resultList.add(row);
			}
		} finally {
			// The cursor is closed in finally, so it is released even when reading a row throws.
			cursor.close();
		}
		// Callers must check for null before iterating.
		return resultList.size() > 0 ? resultList : null;
	}

	private static String emptyToNull(String where) {
		return (where == null || where.length() == 0) ? null : where;
	}

	/**
	 * Integer, Long, Float and Double keep their numeric type and null becomes SQL NULL. Any other
	 * object is stored as its toString text, e.g. Boolean true as "true".
	 */
	private static ContentValues toContentValues(Map<String, Object> values) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value == null) {
				cv.putNull(entry.getKey());
			} else if (value instanceof Integer) {
				cv.put(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				cv.put(entry.getKey(), (Long) value);
			} else if (value instanceof Float) {
				cv.put(entry.getKey(), (Float) value);
			} else if (value instanceof Double) {
				cv.put(entry.getKey(), (Double) value);
			} else {
				cv.put(entry.getKey(), value.toString());
			}
		}
		return cv;
	}
}
