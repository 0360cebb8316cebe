/*
 * Stores spoken-text history in one SQLite table. getInstance creates the single shared helper and
 * must run before any query, because getWritableDb opens the static cached database through it.
 */
package com.melretix.texttospeech;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HistoryDb extends SQLiteOpenHelper {
    public static String DB_NAME = "my_db";
    public static String TABLE_NAME = "tbl_history";
    /**
     * Shared by all callers; getWritableDb reopens it whenever it is null or closed.
     */
    private static SQLiteDatabase database;
    private static HistoryDb instance;
    private Context context;

    public HistoryDb(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    private static SQLiteDatabase getWritableDb() {
        if (database == null || (database != null && !database.isOpen())) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    /**
     * The first call's context is kept; later calls return the same helper whatever context they
     * pass.
     */
    public static HistoryDb getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDb(context);
        }
        return instance;
    }

    public ArrayList<HistoryItem> getRecentItems(int limit) {
        ArrayList<HistoryItem> lists = new ArrayList<HistoryItem>();
        // Newest rows first: with limit 100 the query ends "order by _id DESC limit 100".
        String sql = "select * from " + TABLE_NAME + " order by _id DESC limit " + limit;
        Cursor cursor = getWritableDb().rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HistoryItem item = new HistoryItem();
                // Indexes follow the column order in onCreate: _id, content, lang, language,
                // file_name.
                item.rowId = cursor.getInt(0);
                item.text = cursor.getString(1);
                item.languageCode = cursor.getString(2);
                item.languageName = cursor.getString(3);
                item.fileName = cursor.getString(4);
                lists.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return lists;
    }

    /**
     * _id is assigned by autoincrement and kept as the item's rowId, so deleteItem finds the row;
     * the column names must match onCreate.
     */
    public void insertItem(HistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("content", item.text);
        values.put("lang", item.languageCode);
        values.put("language", item.languageName);
        values.put("file_name", item.fileName);
        // insert returns -1 when the row cannot be added, and that value becomes rowId.
        item.rowId = (int) getWritableDb().insert(TABLE_NAME, null, values);
    }

    public void deleteItem(HistoryItem item) {
        String where = "_id = ?";
        // Removes at most one row, since _id is the primary key.
        getWritableDb().delete(TABLE_NAME, where, new String[]{"" + item.rowId});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created with the version 1 passed in the
        // constructor.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (_id integer primary key autoincrement, "
                + "content text, "
                + "lang varchar(2), "
                + "language varchar(100), "
                + "file_name varchar(50)"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
