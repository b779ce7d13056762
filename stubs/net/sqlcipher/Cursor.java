// Stand-in for SQLCipher, which can't be had here: a cursor over Android's own SQLite.
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {
	public Cursor(android.database.Cursor cursor) {
		super(cursor);
	}
}
