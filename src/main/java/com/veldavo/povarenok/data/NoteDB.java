/*
 * Lazily created singleton SQLite helper for a notes table whose columns hold note text, a linked
 * recipe, timestamps, reminder settings, a location, a color and a uuid. getNotes reads every row
 * in no set order and turns the cursor into Note objects through Note.fromCursor. It then closes
 * the cursor and the database.
 */
package com.veldavo.povarenok.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.Application;

import java.util.List;

public class NoteDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * _id is assigned automatically. Inserts must supply every NOT NULL column that has no
     * default; the remaining columns default to 0. title uses Android's LOCALIZED collation for
     * sorting.
     */
    private static final String CREATE_TABLE = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "active_state INTEGER DEFAULT 0,\n" +
            "status INTEGER DEFAULT 0,\n" +
            "type INTEGER NOT NULL,\n" +
            "title TEXT NOT NULL COLLATE LOCALIZED,\n" +
            "note TEXT NOT NULL ,\n" +
            "recipe_image_url TEXT NOT NULL ,\n" +
            "recipe_title TEXT NOT NULL ,\n" +
            "recipe_url TEXT NOT NULL ,\n" +
            "created_date INTEGER NOT NULL,\n" +
            "modified_date INTEGER NOT NULL,\n" +
            "reminder_type INTEGER DEFAULT 0,\n" +
            "reminder_option INTEGER DEFAULT 0,\n" +
            "reminder_date INTEGER DEFAULT 0,\n" +
            "reminder_base INTEGER DEFAULT 0,\n" +
            "reminder_last INTEGER DEFAULT 0,\n" +
            "reminder_duration INTEGER DEFAULT 0,\n" +
            "reminder_repeat INTEGER DEFAULT 0,\n" +
            "reminder_repeat_ends INTEGER DEFAULT 0,\n" +
            "latitude DOUBLE DEFAULT 0,\n" +
            "longitude DOUBLE DEFAULT 0,\n" +
            "color INTEGER NOT NULL,\n" +
            "uuid TEXT);" +
            ");";


    public NoteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static volatile NoteDB _instance;

    /**
     * Double-checked locking: the helper is built once, under the class lock, from the application
     * context.
     */
    public static NoteDB getInstance() {
        NoteDB localInstance = _instance;
        if (localInstance == null) {
            synchronized (NoteDB.class) {
                localInstance = _instance;
                if (localInstance == null) {
                    _instance = localInstance = new NoteDB(Application.getContext());
                }
            }
        }
        return localInstance;
    }

    public static List<Note> getNotes() {
        NoteDB dbr = NoteDB.getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("notes", null, null, null, null, null, null);
        // The cursor is closed right after this call, so fromCursor has to read every row before
        // it returns.
        List<Note> notes = Note.fromCursor(cursor);
        cursor.close();
        db.close();
        return notes;
    }
}
