// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): a game engine/renderer is not rebuilt
// here and org.cocos2dx.lib is not served by any registry, so this keeps only the calls the app
// makes, doing the plain Android part of each.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** The game's key/value local storage: SQLite database "jsb.sqlite", table "data". */
public final class Cocos2dxLocalStorage {
    private static final String TAG = "Cocos2dxLocalStorage";
    public static final String DATABASE_NAME = "jsb.sqlite";
    public static final String TABLE_NAME = "data";
    private static final int DATABASE_VERSION = 1;

    private static Helper helper;
    private static SQLiteDatabase database;

    private Cocos2dxLocalStorage() {
    }

    /** Opens (creating if needed) the database in the context's database path. */
    public static synchronized boolean init(Context context) {
        try {
            if (helper == null) {
                helper = new Helper(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context);
            }
            database = helper.getWritableDatabase();
            return database != null && database.isOpen();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open " + DATABASE_NAME, e);
            helper = null;
            database = null;
            return false;
        }
    }

    /** The open database after a successful init, else null. */
    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "(key TEXT PRIMARY KEY, value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                onCreate(db);
            }
        }
    }
}
