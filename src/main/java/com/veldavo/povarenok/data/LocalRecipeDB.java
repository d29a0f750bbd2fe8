/*
 * Keeps recipes offline in a SQLite table as Gson JSON text, keyed by recipe id and stamped with
 * the save time, through a lazily created singleton helper. Each static method gets the singleton,
 * opens the database, runs one operation and closes it again. save replaces any row with the same
 * id by deleting and then inserting, and getAll returns recipes newest first. delete also removes
 * the recipe's files and then passes the id to the OnLocalDBChanged listeners held by the
 * singleton.
 */
package com.veldavo.povarenok.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.listener.OnLocalDBChanged;
import com.veldavo.povarenok.util.SaveUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class LocalRecipeDB extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "recipes.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * No primary key or unique constraint, so one row per id holds only because save deletes
     * before inserting.
     */
    private static final String CREATE_TABLE = "CREATE TABLE data" +
            "(id NUMBER, recipe TEXT, date NUMBER" +
            ");";
    private ArrayList<OnLocalDBChanged> listeners = new ArrayList<>();
    /**
     * volatile so the double-checked read in getInstance sees a fully built helper.
     */
    private static volatile LocalRecipeDB _instance;

    public LocalRecipeDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The unsynchronized first check skips the lock once the helper exists. The re-check inside
     * the lock stops two threads from each creating one. Application.getContext() must already be
     * available on the first call.
     */
    public static LocalRecipeDB getInstance() {
        LocalRecipeDB localInstance = _instance;
        if (localInstance == null) {
            synchronized (LocalRecipeDB.class) {
                localInstance = _instance;
                if (localInstance == null) {
                    _instance = localInstance = new LocalRecipeDB(Application.getContext());
                }
            }
        }
        return localInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Wraps the newest-first list from getAll.
     */
    public static RecipesList getRecipes() {
        RecipesList result = new RecipesList();
        ArrayList<ItemRecipes> all = getAll();
        result.add(all);
        return result;
    }

    /**
     * Any exception is logged and turns into false. Example: saving recipe 42 twice leaves one row
     * holding the later JSON and timestamp.
     */
    public static boolean save(ItemRecipes itemRecipes) {
        boolean result = true;
        try {
            LocalRecipeDB dbr = LocalRecipeDB.getInstance();
            SQLiteDatabase db = dbr.getWritableDatabase();
            // The int id goes in as a string argument; removing the old row first keeps ids
            // unique.
            db.delete("data", "id=?", new String[]{itemRecipes.getId() + ""});
            ContentValues cv = new ContentValues();
            cv.put("id", itemRecipes.getId());
            cv.put("recipe", new Gson().toJson(itemRecipes));
            cv.put("date", System.currentTimeMillis());
            db.insert("data", null, cv);
            // Closing the shared helper is harmless here, because the next call to
            // getWritableDatabase opens it again.
            db.close();
            dbr.close();
        } catch (Exception ignore) {
            AppLog.error(ignore);
            result = false;
        }
        return result;
    }

    public static boolean delete(int id) {
        boolean result = true;
        try {
            LocalRecipeDB dbr = LocalRecipeDB.getInstance();
            SQLiteDatabase db = dbr.getWritableDatabase();
            db.delete("data", "id=?", new String[]{id + ""});
            db.close();
            dbr.close();
            //также удаляем файлы рецепта, если они есть
            SaveUtils.deleteFiles(id);
            // Listeners hear about the delete only after the row and files are gone; if
            // deleteFiles throws, no one is notified and the method returns false.
            dbr.dispatchDelete(id);
        } catch (Exception ignore) {
            AppLog.error(ignore);
            result = false;
        }
        return result;
    }

    /**
     * Counts every row with an unfiltered query; unlike save and delete, any exception reaches the
     * caller.
     */
    public static int getCount() {
        LocalRecipeDB dbr = LocalRecipeDB.getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        Cursor cursor = db.query("data", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public static ArrayList<ItemRecipes> getAll() {
        LocalRecipeDB dbr = LocalRecipeDB.getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        ArrayList<ItemRecipes> ar = new ArrayList<>();
        // save stamps the current time, so "date DESC" lists the most recently saved recipe first.
        Cursor cursor = db.query("data", null, null, null, null, null, "date DESC");
        Gson gson = new Gson();
        if (cursor.moveToFirst()) {
            // The column index is looked up once and reused for every row.
            int r = cursor.getColumnIndex("recipe");
            while (!cursor.isAfterLast()) {
                ar.add(gson.fromJson(cursor.getString(r), ItemRecipes.class));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return ar;
    }

    public static boolean isSaved(int id) {
        LocalRecipeDB dbr = LocalRecipeDB.getInstance();
        SQLiteDatabase db = dbr.getWritableDatabase();
        // True when at least one row has this id; the int is placed directly in the selection.
        Cursor cursor = db.query("data", null, "id = " + id, null, null, null, "date DESC");
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count != 0;
    }

    /**
     * Duplicates are allowed: registering twice gives two callbacks, and each unregister removes
     * one occurrence.
     */
    public void registerListener(OnLocalDBChanged listener) {
        listeners.add(listener);
    }

    public void unregisterListener(OnLocalDBChanged listener) {
        try {
            listeners.remove(listener);
        } catch (Exception ignore) {
            AppLog.error(ignore);
        }
    }

    public void dispatchDelete(int idRecipe) {
        try {
            // An exception from one listener ends the loop, so listeners after it are not called.
            for (OnLocalDBChanged l : listeners) {
                l.onDelete(idRecipe);
            }
        } catch (Exception ignore) {
            AppLog.error(ignore);
        }
    }
}
