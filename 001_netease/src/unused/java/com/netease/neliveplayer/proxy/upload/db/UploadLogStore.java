/*
 * Keeps a local SQLite table of log entries. openDatabase opens or creates the database file and
 * the table, and lastInsertId and queryAllLogs then read from it. Both reads first check that a
 * database object exists, returning -1 or null when it does not.
 */
package com.netease.neliveplayer.proxy.upload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class UploadLogStore {
    /**
     * queryAllLogs reads columns by position, so their order here must stay id, sdkInfo, sdkLog,
     * status, createTime.
     */
    private final String createTableSql = "CREATE TABLE IF NOT EXISTS upload_log(" +
            "id INTEGER PRIMARY KEY autoincrement," +
            "sdkInfo TEXT," +
            "sdkLog VARCHAR," +
            "status INTEGER DEFAULT 0," +
            "createTime TEXT)";
    public SQLiteDatabase database;

    public final boolean openDatabase(Context context) {
        boolean opened = true;
        try {
            // Mode 0 is Context.MODE_PRIVATE. The table statement uses IF NOT EXISTS, so reopening
            // keeps existing rows.
            this.database = context.openOrCreateDatabase("live_player_sdk.db", 0, null);
            this.database.execSQL(this.createTableSql);
        } catch (Exception e) {
            e.printStackTrace();
            opened = false;
        }
        // If the database opened but the table statement failed, database stays set and false is
        // still returned.
        if (this.database == null) {
            opened = false;
        }
        return opened;
    }

    public final int lastInsertId() {
        int rowId = -1;
        if (this.database == null) {
            return -1;
        }
        Cursor cursor = null;
        try {
            // last_insert_rowid is scoped to the connection, so it reflects the latest insert made
            // through this database object; -1 is returned if the query fails.
            cursor = this.database.rawQuery("SELECT last_insert_rowid()", null);
            cursor.moveToFirst();
            rowId = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowId;
    }

    public final List<LogEntry> queryAllLogs() {
        if (this.database == null) {
            return null;
        }
        List<LogEntry> list = null;
        Cursor cursor = null;
        try {
            // Rows come newest first by id. The result is null when the database was never opened
            // and empty when the table has no rows. On a failure partway through, the rows read so
            // far are returned; the result is null if rawQuery itself threw.
            cursor = this.database.rawQuery("SELECT * FROM upload_log ORDER BY id DESC", null);
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                LogEntry logEntry = new LogEntry();
                logEntry.id = cursor.getInt(0);
                logEntry.sdkInfo = cursor.getString(1);
                logEntry.sdkLog = cursor.getString(2);
                logEntry.status = cursor.getInt(3);
                logEntry.createTime = cursor.getString(4);
                list.add(logEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
