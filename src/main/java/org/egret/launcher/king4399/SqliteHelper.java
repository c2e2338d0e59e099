/*
 * Gives the game a string key-value store in SQLite. Each call opens or reuses a database by name,
 * makes sure the named table exists, then runs one insert, delete or query on it. One open helper
 * is kept per database name in mHelpers, so the version given on the first call for a name is the
 * one that helper keeps. Later versions for that name are ignored. The schema comes only from the
 * CREATE TABLE IF NOT EXISTS that every call runs, so onCreate and onUpgrade have nothing to do.
 */
package org.egret.launcher.king4399;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's local key-value store: tables of (id, value) in databases the game names; a table is
 * made on first use.
 */
public class SqliteHelper {

    private final Context mContext;
    private final Map<String, SQLiteOpenHelper> mHelpers = new HashMap<String, SQLiteOpenHelper>();

    public SqliteHelper(Context context) {
        mContext = context;
    }

    /**
     * version must be at least 1, as SQLiteOpenHelper rejects lower values.
     */
    private SQLiteDatabase open(String dbName, String tableName, int version) {
        SQLiteOpenHelper helper = mHelpers.get(dbName);
        if (helper == null) {
            helper = new SQLiteOpenHelper(mContext, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            mHelpers.put(dbName, helper);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(tableName) + " (id TEXT PRIMARY KEY, value TEXT)");
        return db;
    }

    private static String table(String tableName) {
        // Quotes the name as an SQL identifier and doubles any inner quotes: t x becomes "t x",
        // and a"b becomes "a""b".
        return "\"" + tableName.replace("\"", "\"\"") + "\"";
    }

    public void updateData(String id, String value, String dbName, String tableName, int version) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        // REPLACE overwrites an existing id, so writing a=1 then a=2 leaves one row holding 2.
        open(dbName, tableName, version).insertWithOnConflict(table(tableName), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteDataByKey(String id, String dbName, String tableName, int version) {
        // Returns the number of rows removed: 1 for a present id, 0 otherwise.
        return open(dbName, tableName, version).delete(table(tableName), "id = ?", new String[]{id});
    }

    public JSONArray getAllData(String dbName, String tableName, int version) {
        JSONArray rows = new JSONArray();
        Cursor c = open(dbName, tableName, version).query(table(tableName), new String[]{"id", "value"}, null, null, null, null, null);
        while (c.moveToNext()) {
            JSONObject row = new JSONObject();
            row.put("id", c.getString(0));
            row.put("value", c.getString(1));
            rows.add(row);
        }
        c.close();
        return rows;
    }

    public String findDataByKey(String id, String dbName, String tableName, int version) {
        Cursor c = open(dbName, tableName, version).query(table(tableName), new String[]{"value"}, "id = ?", new String[]{id}, null, null, null);
        // No matching row gives null.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }
}
