/*
 * Keeps pending records in one SQLite table, each with app key, type, data level, active flag and
 * JSON data. A single open helper is created lazily from the application context, and every access
 * is synchronized on the class. Records are added by insert or save, read per app key in insertion
 * order by load, and removed by id through delete. Rows whose data fails to parse are deleted
 * during load.
 */
package com.qihoo.sdk.report.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.renrira.dc.analytics.Config;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The records waiting for upload (events, pages, errors), in an SQLite table.
 */
public class EventStore {
    /**
     * One loaded record: its row id, which delete needs, its type and its parsed data.
     */
    public static class Row {
        public final long id;
        public final String type;
        public final JSONObject data;

        Row(long id, String type, JSONObject data) {
            this.id = id;
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Created on first access and kept for the life of the process.
     */
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Database version 1. onUpgrade does nothing, so raising the version would leave the
            // table as it is.
            super(context, "qh_report.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, appkey TEXT, type TEXT,"
                    + " level TEXT, active INTEGER, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            // Uses the application context, so the static helper holds no activity.
            helper = new Helper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public static void save(Context context, String appKey, JSONObject event, boolean isActive, Config.DataLevel level) {
        insert(context, appKey, "event", event, isActive, level);
    }

    public static synchronized void insert(Context context, String appKey, String type, JSONObject data, boolean isActive, Config.DataLevel level) {
        ContentValues v = new ContentValues();
        v.put("appkey", appKey);
        v.put("type", type);
        // A null level is stored as L5.
        v.put("level", level == null ? Config.DataLevel.L5.name() : level.name());
        v.put("active", isActive ? 1 : 0);
        // data must be non-null. Its JSON text is what load parses back.
        v.put("data", data.toString());
        db(context).insert("records", null, v);
    }

    public static synchronized long count(Context context) {
        Cursor c = db(context).rawQuery("SELECT COUNT(*) FROM records", null);
        try {
            // COUNT(*) returns one row. The 0 covers a cursor that has no first row.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public static synchronized List<String> appKeys(Context context) {
        List<String> keys = new ArrayList<>();
        // Rows with a null app key show up once, as a null entry.
        Cursor c = db(context).rawQuery("SELECT DISTINCT appkey FROM records", null);
        try {
            while (c.moveToNext()) keys.add(c.getString(0));
        } finally {
            c.close();
        }
        return keys;
    }

    public static synchronized List<Row> load(Context context, String appKey) {
        List<Row> rows = new ArrayList<>();
        // Ordering by _id returns the records in the order they were inserted.
        Cursor c = db(context).rawQuery("SELECT _id, type, data FROM records WHERE appkey = ? ORDER BY _id", new String[]{appKey});
        try {
            while (c.moveToNext()) {
                try {
                    rows.add(new Row(c.getLong(0), c.getString(1), new JSONObject(c.getString(2))));
                } catch (Exception e) {
                    // A row whose data does not parse is deleted rather than returned, so it
                    // cannot fail every later load.
                    db(context).delete("records", "_id = ?", new String[]{String.valueOf(c.getLong(0))});
                }
            }
        } finally {
            c.close();
        }
        return rows;
    }

    public static synchronized void delete(Context context, List<Row> rows) {
        SQLiteDatabase db = db(context);
        for (Row r : rows) {
            // Each row is deleted by its own statement, with no transaction. A row that is already
            // gone deletes nothing.
            db.delete("records", "_id = ?", new String[]{String.valueOf(r.id)});
        }
    }
}
