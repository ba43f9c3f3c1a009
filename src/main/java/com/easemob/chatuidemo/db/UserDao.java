/*
 * Stores IM users in a local SQLite table keyed by user name. saveContactList writes a whole list
 * in one transaction, and getContactList reads every row back into a map keyed by that name. The
 * nested helper creates the table the first time the database opens.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM users (name, nickname, logo ...) kept in SQLite, one row per user name.
 */
public class UserDao {
	private static final String TABLE = "im_user";
	private final DbHelper helper;

	public UserDao(Context context) {
		// The application context keeps the helper from holding on to a screen.
		helper = new DbHelper(context.getApplicationContext());
	}

	/** Saves every user, replacing the row of a user name already saved. */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction covers the whole list. If an insert throws, setTransactionSuccessful is
		// never reached, and endTransaction in finally rolls every row back.
		db.beginTransaction();
		try {
			for (User user : users) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				values.put("nick", user.getNick());
				values.put("header", user.getHeader());
				values.put("nickname", user.getNickname());
				values.put("logo", user.getLogo());
				// username is the primary key, so replace swaps out an existing row with the same
				// name; saving a user twice leaves one row.
				db.replace(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Every saved user by user name. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		// The getString indexes 0 to 4 below depend on this column order.
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "username", "nick", "header", "nickname", "logo" },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUsername(cursor.getString(0));
				user.setNick(cursor.getString(1));
				user.setHeader(cursor.getString(2));
				user.setNickname(cursor.getString(3));
				user.setLogo(cursor.getString(4));
				users.put(user.getUsername(), user);
			}
		} finally {
			// Closing in finally frees the cursor even if a read throws. An empty table gives an
			// empty map, never null.
			cursor.close();
		}
		return users;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "im_users.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("CREATE TABLE " + TABLE + " (username TEXT PRIMARY KEY, nick TEXT,"
					+ " header TEXT, nickname TEXT, logo TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
