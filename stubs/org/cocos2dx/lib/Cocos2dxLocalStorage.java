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
    private static final String DATABASE_NAME = "jsb.sqlite";
    private static final String TABLE_NAME = "data";

    private static SQLiteDatabase database;

    private Cocos2dxLocalStorage() {
    }

    /** Opens (creating if needed) the database in the context's database path. */
    public static synchronized boolean init(Context context) {
        try {
            database = new Helper(context.getApplicationContext()).getWritableDatabase();
            return database.isOpen();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open " + DATABASE_NAME, e);
            database = null;
            return false;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(key TEXT PRIMARY KEY, value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
