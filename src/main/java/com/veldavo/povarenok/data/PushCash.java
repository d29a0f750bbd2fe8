/*
 * Records URL strings in a one-table SQLite database, push.db, so the app can store a URL and
 * later check whether it is already stored. Each static helper opens its own helper and database
 * and closes both before returning.
 */
package com.veldavo.povarenok.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;

public class PushCash extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "push.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CREATE_TABLE = "CREATE TABLE push(url TEXT);";


    public PushCash(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Left empty, so raising DATABASE_VERSION would keep the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }


    /**
     * Returns true when insert returns a row id other than -1. Any exception is logged and gives
     * false. The table has no unique constraint, so saving the same URL again adds another row.
     */
    public static boolean save(Context context, String url){
        boolean isSaved;
        try{
            PushCash push = new PushCash(context);
            SQLiteDatabase db = push.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            long row = db.insert("push", null, cv);
            db.close();
            push.close();
            isSaved = row != -1;
        }catch (Exception e){
            AppLog.error(e);
            isSaved = false;
        }
        return isSaved;
    }

    /**
     * Counts the rows equal to url, and any count above zero means stored. String.valueOf turns a
     * null url into the text "null", which is then matched literally.
     */
    public static boolean isSaved(Context context, String url){

        PushCash dbr = new PushCash(context);
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("push", null, "url = ?", new String[]{String.valueOf(url)}, null, null, null);
        int size2 = cursor.getCount();
        cursor.close();
        db.close();
        dbr.close();
        return size2 != 0;
    }
}
