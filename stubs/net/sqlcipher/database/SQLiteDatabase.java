// Stand-in for SQLCipher, which can't be had here: it hands on to Android's own SQLite, which
// can't apply a key, so the password is not used and only an unencrypted file opens.
package net.sqlcipher.database;

import android.database.sqlite.SQLiteDatabase.CursorFactory;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new Cursor(db.rawQuery(sql, selectionArgs));
	}

	public void close() {
		db.close();
	}
}
