/*
 * Opens push.db at version 1 with a single text column table. Any version change drops and
 * recreates pushdata, so the stored ids do not survive an upgrade.
 */
package com.sina.push.datacenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送SDK的数据库: pushdata 表保存最近收到的消息id, 服务重启后用于去重
 */
public final class PushDatabase extends SQLiteOpenHelper {

    public PushDatabase(Context context) {
        super(context, "push.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pushdata (msgid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS pushdata");
        onCreate(db);
    }
}
