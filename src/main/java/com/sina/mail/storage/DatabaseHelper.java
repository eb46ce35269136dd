/*
 * Defines the schema of the app's local SQLite database, a file named db_mail, and moves an older
 * schema up to version 2. Android's SQLiteOpenHelper calls onCreate when the file does not exist
 * yet. It calls onUpgrade when the stored version is below 2. Both happen inside the first
 * getWritableDatabase or getReadableDatabase call made through this helper, so their SQL runs
 * inside that call.
 */
package com.sina.mail.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.mail.utils.Logger;

final class DatabaseHelper extends SQLiteOpenHelper
{
    private boolean upgradePending;

    public DatabaseHelper(Context context)
    {
        // Version 2 is the current schema. A database stored at version 1 passes through onUpgrade
        // the first time it is opened.
        super(context, "db_mail", null, 2);
        upgradePending = true;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // A fresh install gets the whole version-2 schema at once, including the code column of
        // t_userconfig, so onUpgrade never runs for it. onCreate issues twelve CREATE TABLE
        // statements. Android runs them inside its own open transaction, so one failure leaves no
        // partial schema behind.
        sqLiteDatabase.execSQL("CREATE TABLE t_menu(uid VARCHAR(50),fid VARCHAR(5),fname VARCHAR(20),msgcount INT,unreadmsgcount INT,sys BOOLEAN,user BOOLEAN,pop BOOLEAN,color VARCHAR(12),icon INT,isHide INT,sequence INT)");
        sqLiteDatabase.execSQL("CREATE TABLE t_mail(mid VARCHAR(50) PRIMARY KEY,uid VARCHAR(50),fid VARCHAR(5),time INTEGER,mail TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE t_search_record( id integer primary key autoincrement,search_key  TEXT,search_time  TEXT,uid TEXT )");
        sqLiteDatabase.execSQL(" CREATE TABLE  t_mobile_info (id integer primary key autoincrement, userid varchar(50), imei varchar(20), imsi varchar(50), networktype varchar(50), phonetype varchar(50), release varchar(50), display varchar(50), brand varchar(50), board varchar(50), device varchar(50), mac varchar(50), lat varchar(50), lng varchar(50), sp varchar(50), sysversion varchar(50), softversion varchar(50), channel varchar(32), createtime varchar(23), upload varchar(6) )");
        sqLiteDatabase.execSQL(" CREATE TABLE  t_action_logs (id integer primary key autoincrement, userid varchar(50), lts varchar(23), acode varchar(10) )");
        sqLiteDatabase.execSQL(" CREATE TABLE  t_error_logs (id integer primary key autoincrement, userid varchar(50), begints varchar(23), pageid varchar(20), apiname varchar(20), expinfo text, errdefine varchar(50) )");
        sqLiteDatabase.execSQL(" CREATE TABLE t_monitor_logs (id integer primary key autoincrement, userid varchar(50), apiname varchar(100), begints varchar(23), endts varchar(23), methodType varchar(20), usetime int, datavol int, result varchar(50) )");
        sqLiteDatabase.execSQL("CREATE TABLE t_userconfig( email  varchar(72),UID varchar(32) primary key,nickname  varchar(64),signature varchar(512) ,upload_link TEXT ,accessToken varchar(32) ,refresh_token varchar(32) ,expires_in LONG ,phone_number TEXT ,status INT, create_date varchar(32), code TEXT )");
        sqLiteDatabase.execSQL("CREATE TABLE t_notice (id integer primary key autoincrement,md5  TEXT,time INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE t_display (id integer primary key,position  integer,frame integer,hidden integer,image_type text,image text,link text,showtime integer,clicktime integer)");
        sqLiteDatabase.execSQL("CREATE TABLE t_command (id integer primary key autoincrement,name  TEXT,shown  TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE t_signature" + "( " + " id integer primary key autoincrement," + " uid  TEXT," + " signature TEXT," +
                " CreateDate TEXT" + ")");
        System.out.println("sign create table succeed");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int versionCode, int newVersionCode)
    {
        // Each pass applies the step that lifts the schema from versionCode to versionCode + 1.
        // For an upgrade from 1 to 2, the loop runs once with versionCode 1 and adds the code
        // column. versionCode then becomes 2 and the loop stops.
        while(newVersionCode > versionCode) 
        {
        	//升级检测
            if(upgradePending)
                upgradePending = false;
               switch(versionCode) 
                	{
                	case 1:
                			try {
                				try {
                					// This is the only migration step. Any RuntimeException here,
                					// including an SQLiteException, is logged and swallowed, so
                					// the open still completes and the stored version still
                					// becomes 2.
                					sqLiteDatabase.execSQL("ALTER TABLE t_userconfig ADD code TEXT");
                				}catch(RuntimeException e) {
                					Logger.error(this.getClass(), e.getMessage());
                				}
                			}catch(Throwable throwable) {
                				// on an unexpected failure the remaining steps still run before rethrowing
                				onUpgrade(sqLiteDatabase, versionCode+1, newVersionCode);
                				throw throwable;
                			}
        	}
        	versionCode++;
        }    
     }

}
