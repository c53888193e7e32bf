/*
 * Runs once, when Android creates the provider: it stores itself as the static instance, keeps the
 * application context and hands that context to TIMPushManagerImpl.init. Before that, getInstance
 * returns null. Its content methods answer nothing: null, or zero rows.
 */
package com.tencent.qcloud.tim.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;

/**
 * @brief 推送入口
 * @details Declared in the manifest, so Android creates it at process start: it keeps the
 * application context and starts the push manager. It serves no content.
 */
public class TIMPushEntry extends ContentProvider {
    private static TIMPushEntry instance;
    private Context applicationContext;

    public static TIMPushEntry getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        // Keeps the application context rather than the provider's, so the long-lived manager
        // holds a process-wide context.
        applicationContext = getContext().getApplicationContext();
        TIMPushManagerImpl.getInstance().init(applicationContext);
        // Returning true tells Android the provider has loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
