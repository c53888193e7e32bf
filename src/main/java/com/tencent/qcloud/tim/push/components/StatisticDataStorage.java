/*
 * Keeps offline push events in one SQLite table. The cached column separates the replaceable cache
 * (1) from events saved for reporting (0), and report_flag marks what has been reported.
 * cacheEvents and saveEvents write inside a transaction, queryOfflineEventData returns every
 * unreported row of either kind, and updateReportFlag marks rows after a report.
 */
package com.tencent.qcloud.tim.push.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.TIMPushCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 统计数据存储
 * @details Offline push events in SQLite: a cache of the events not yet handed on, and the events
 * saved to be reported, each row with its report flag.
 */
public class StatisticDataStorage extends SQLiteOpenHelper {
    private static final String TABLE = "offline_push_event";

    public StatisticDataStorage(Context context) {
        // This is version 1 of the database file; Android calls onCreate to build the table the
        // first time the database is opened.
        super(context, "timpush_statistic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (push_id TEXT, event_type INTEGER, event_time INTEGER,"
                + " cached INTEGER, report_flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @brief 缓存事件, replacing the cached rows
     */
    public void cacheEvents(List<OfflinePushEventItem> eventItemList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the call a replacement: caching [a, b] and then [c] leaves only
            // c cached. Both steps commit together or not at all.
            db.delete(TABLE, "cached = ?", new String[]{"1"});
            insert(db, eventItemList, 1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @brief 保存事件, unreported; clearCache drops the cached rows
     */
    public void saveEvents(List<OfflinePushEventItem> eventItemList, boolean clearCache, TIMPushCallback callback) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (clearCache) {
                db.delete(TABLE, "cached = ?", new String[]{"1"});
            }
            // Saved rows get cached 0, so a later cacheEvents or clearCache never removes them.
            insert(db, eventItemList, 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after the commit; if the write throws, the exception propagates and the
        // callback is not called.
        TIMPushCallback.callbackOnSuccess(callback, null);
    }

    /**
     * @brief 查询未上报的事件
     */
    public void queryOfflineEventData(TIMPushCallback callback) {
        List<OfflinePushEventItem> events = new ArrayList<>();
        // try-with-resources closes the cursor before the callback runs.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"push_id", "event_type", "event_time"},
                "report_flag = ?", new String[]{"0"}, null, null, null)) {
            while (cursor.moveToNext()) {
                OfflinePushEventItem item = new OfflinePushEventItem();
                item.setPushId(cursor.getString(0));
                item.setEventType(cursor.getInt(1));
                item.setEventTime(cursor.getLong(2));
                events.add(item);
            }
        }
        TIMPushCallback.callbackOnSuccess(callback, events);
    }

    /**
     * @brief 更新上报标记
     */
    public void updateReportFlag(List<OfflinePushEventItem> eventItemList, int reportFlag) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("report_flag", reportFlag);
        for (OfflinePushEventItem item : eventItemList) {
            // Matches on all three columns, so duplicate events with the same id, type and time
            // are all marked together. Each update runs on its own, outside any transaction.
            db.update(TABLE, values, "push_id = ? AND event_type = ? AND event_time = ?", new String[]{
                    item.getPushId(), String.valueOf(item.getEventType()), String.valueOf(item.getEventTime())});
        }
    }

    private void insert(SQLiteDatabase db, List<OfflinePushEventItem> eventItemList, int cached) {
        for (OfflinePushEventItem item : eventItemList) {
            ContentValues values = new ContentValues();
            values.put("push_id", item.getPushId());
            values.put("event_type", item.getEventType());
            values.put("event_time", item.getEventTime());
            values.put("cached", cached);
            // Every new row starts unreported.
            values.put("report_flag", 0);
            db.insert(TABLE, null, values);
        }
    }
}
