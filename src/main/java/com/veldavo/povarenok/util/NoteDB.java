/*
 * Stores notes as rows of one SQLite table and notifies registered listeners after each write.
 * Each static method fetches the shared helper, opens the database, runs one query, insert, update
 * or delete, and then closes the database and helper again, so no connection is held between
 * calls. Write methods end with dispatchChanges, which calls every listener in the list. Edits to
 * a single item within a note (updateOne, deleteOne) read the stored note, change its SimpleNote
 * list and rewrite the whole row. getRandomColor derives a color choice from the colors already in
 * use.
 */
package com.veldavo.povarenok.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnDBChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NoteDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static volatile NoteDB _instance;
    private static final String DATABASE_NAME = "notes.db";
    /**
     * Listeners called by dispatchChanges. ArrayList.add accepts the same listener twice, and
     * remove only drops the first match.
     */
    public ArrayList<OnDBChangeListener> listeners = new ArrayList<OnDBChangeListener>();
    /**
     * Stores the SimpleNote list in a note's row; recipe_id defaults to -1 and links rows to a
     * recipe for isHave and removeAll(int).
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "is_checked INTEGER DEFAULT 0,\n" +
            "is_deleted INTEGER DEFAULT 0,\n" +
            "is_changed INTEGER DEFAULT 0,\n" +
            "position_in_list INTEGER DEFAULT 0,\n" +
            "type INTEGER NOT NULL,\n" +
            "title TEXT NOT NULL COLLATE LOCALIZED,\n" +
            "note TEXT NOT NULL ,\n" +
            "ingredient TEXT,\n" +
            "recipe_data TEXT,\n" +
            "recipe_id INTEGER DEFAULT -1,\n" +
            "created_date NUMBER NOT NULL,\n" +
            "modified_date NUMBER NOT NULL,\n" +
            "color INTEGER NOT NULL,\n" +
            "uuid TEXT););";


    public NoteDB(Context context) {
        super(context, NoteDB.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Double-checked locking on the volatile field creates one helper from the application
     * context, even with concurrent first calls.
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


    /**
     * Same query as getAll, but the result is sorted with Note's natural ordering.
     */
    public static List<Note> getNotes() {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, null, null, null, null, null);
        List<Note> data = Note.fromCursor(cursor);
        cursor.close();
        db.close();
        helper.close();
        Collections.sort(data);
        return data;
    }
    public static List<Note> getAll() {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, null, null, null, null, null);
        List<Note> data = Note.fromCursor(cursor);
        cursor.close();
        db.close();
        helper.close();
        return data;
    }


    /**
     * Checks whether a row with this _id exists. Missing ids are inserted as new rows. Existing
     * ones are flagged as changed first, so the stored row carries the flag.
     */
    public static void save(Note data) {

        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "_id = " + data.get_id(), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 0) {
            db.insert("notes", null, data.getDataForDBInsert());
        } else {
            data.setIsChanged(true);
            db.update("notes", data.getDataForDBInsert(), "_id=?", new String[]{"" + data.get_id()});
        }
        db.close();
        helper.close();
        helper.dispatchChanges();
    }

    public static void delete(Note data) {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("notes", "_id=?", new String[]{"" + data.get_id()});
        db.close();
        helper.close();
        helper.dispatchChanges();
    }

    /**
     * Rows marked is_deleted are not counted, so a table holding only deleted rows still reports
     * empty.
     */
    public static boolean isEmpty() {
        return getCountWithOutIsDeleted() == 0;
    }

    public static int getCountWithOutIsDeleted() {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "is_deleted == 0", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        helper.close();
        return count;
    }

    public static Note getNote(int id) {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "_id=" + id, null, null, null, null);
        Note result = Note.oneFromCursor(cursor);
        cursor.close();
        db.close();
        helper.close();
        return result;
    }

    /**
     * Numbers the ingredients by list index, so three ingredients get 0, 1 and 2. Builds one note
     * with a uniformly random color and saves it through the id check above.
     */
    public static void save(ArrayList<Ingredient> ingredients, ItemRecipes items) {
        Colors color = Colors.getRandom();
        ArrayList<SimpleNote> temp = new ArrayList<SimpleNote>();
        int count = 0;
        for (Ingredient current : ingredients) {
            temp.add(new SimpleNote(current, count));
            count++;
        }
        save(Note.generate(temp, items, color));
    }


    /**
     * An id of -1 marks an unsaved note and is inserted. Any other id is updated in place, without
     * touching the changed flag.
     */
    public static void update(Note note) {

        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (note.get_id() == -1) {
            db.insert("notes", null, note.getDataForDBInsert());
        } else {
            ContentValues cv = note.getDataForDBInsert();
            db.update("notes", cv, "_id=?", new String[]{"" + note.get_id()});
        }
        db.close();
        helper.close();
        helper.dispatchChanges();
    }

    /**
     * True when at least one row carries this recipe_id.
     */
    public static boolean isHave(int id) {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("notes", null, "recipe_id = " + id, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        helper.close();
        return count != 0;
    }

    /**
     * Deletes every row by id, one row at a time, and notifies listeners once at the end.
     */
    public static void removeAll() {
        List<Note> all = getNotes();
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Note note : all) {
            db.delete("notes", "_id=?", new String[]{"" + note.get_id()});
        }
        db.close();
        helper.close();
        helper.dispatchChanges();
    }

    /**
     * Deletes all rows linked to the given recipe_id and then notifies listeners.
     */
    public static void removeAll(int id) {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("notes", "recipe_id=?", new String[]{"" + id});
        db.close();
        helper.close();
        helper.dispatchChanges();
    }

    /**
     * Each listener runs in its own try block, so an exception in one is logged and the remaining
     * listeners are still called.
     */
    public void dispatchChanges() {
        for (OnDBChangeListener listener : listeners) {
            try {
                listener.onDataChanged();
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
    }

    public static void registerListener(OnDBChangeListener onDBChangeListener) {
        NoteDB noteDB = NoteDB.getInstance();
        noteDB.listeners.add(onDBChangeListener);
    }

    public static void unregisterListener(OnDBChangeListener onDBChangeListener) {
        try {
            NoteDB noteDB = NoteDB.getInstance();
            noteDB.listeners.remove(onDBChangeListener);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * The item's position is used as an index into the stored list, so it must be in range for
     * List.get. The item's ingredient, position and checked state replace the stored ones, and the
     * row is written back under the item's note id.
     */
    public static void updateOne(Note in) {
        Note note = getNote(in.get_id());
        if (note != null) {
            NoteDB helper = NoteDB.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            List<SimpleNote> simples = note.getList();
            SimpleNote simple = simples.get(in.getPosition());
            simple.setIngredient(in.getIngredient());
            simple.setPosition(in.getPosition());
            simple.setChecked(in.isChecked());
            simples.set(in.getPosition(), simple);
            note.setList(simples);
            db.update("notes", note.getDataForDBInsert(), "_id=?", new String[]{"" + in.get_id()});
            db.close();
            helper.close();
            helper.dispatchChanges();
        }
    }

    /**
     * Matching items are flagged deleted rather than removed, so the list keeps its size and later
     * items keep their positions. If no note has this id, nothing is written and no listener is
     * called.
     */
    public static void deleteOne(Note in) {
        Note note = getNote(in.get_id());
        if (note != null) {
            NoteDB helper = NoteDB.getInstance();
            SQLiteDatabase db = helper.getWritableDatabase();
            List<SimpleNote> simples = note.getList();
            for (SimpleNote s : simples) {
                if (s.getPosition() == in.getPosition()) {
                    s.setDeleted(true);
                }
            }
            note.setList(simples);
            db.update("notes", note.getDataForDBInsert(), "_id=?", new String[]{"" + in.get_id()});
            db.close();
            helper.close();
            helper.dispatchChanges();
        }
    }

    /**
     * MIN yields a single row. The default 0 is returned when there is no row or reading it fails.
     */
    public static int getMinPositionInList() {
        NoteDB helper = NoteDB.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        String q = "SELECT MIN(position_in_list) FROM notes;";
        Cursor c = db.rawQuery(q, null);
        int min = 0;
        try {
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    min = c.getInt(0);
                }
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        c.close();
        db.close();
        helper.close();
        return min;
    }

    /**
     * Notes of type 2 are expanded through Note.generateList, so each generated entry counts
     * toward its color. Example: color A used 3 times and B once gives max 3, so A weighs 1-3/3=0
     * and B 1-1/3≈0.67. With no notes, counts stay empty and no weight is computed here.
     */
    public static int getRandomColor() {
        ArrayList<Note> data=new ArrayList<Note>();
        List<Note> notes = getAll();
        for (Note note:notes) {
            if (note.getType() == 2) {
                data.addAll(Note.generateList(note));
            } else {
                data.add(note);
            }
        }
        ArrayList<Integer> colorsPool = new ArrayList<Integer>();
        for (Note note : data) {
            colorsPool.add(note.getColor().getNumber());
        }
        data.clear();
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (Integer number : colorsPool) {
            if (counts.containsKey(number)) {
                Integer value = counts.get(number);
                value++;
                counts.put(number, value);
            } else {
                counts.put(number, 1);
            }
        }
        colorsPool.clear();
        int max = 0;
        for (Integer key : counts.keySet()) {
            Integer i = counts.get(key);
            if (i > max) {
                max = i;
            }
        }
        // Colors that are used more often get a lower weight
        HashMap<Integer, Double> weights = new HashMap<Integer, Double>();
        double result = 0;
        for (Integer key : counts.keySet()) {
            Integer i = counts.get(key);
            float div = (float) i / (float) max;
            result = 1 - div;
            weights.put(key, result);
        }

        // Colors not in use yet get the full weight 1, so they are the most likely picks.
        for (Colors cl : Colors.values()) {
            if (!weights.containsKey(cl.getNumber())) {
                weights.put(cl.getNumber(), 1d);
            }
        }
        int random = 0;
        try {
            // If the weighted pick throws, the fallback is a uniform random color.
            random = CommonUtils.getWeightedRandom(weights, new Random());
        } catch (Exception e) {
            random = Colors.getRandom().getNumber();
        }
        return random;
    }



    public static void save(Ingredient ingredient) {
        save(ingredient, true);
    }

    public static void saveInStart(Ingredient ingredient) {
        save(ingredient, false);
    }

    /**
     * A flag of true is passed by save(Ingredient) and false by saveInStart. The color comes from
     * the weighted pick above.
     */
    public static void save(Ingredient ingredient, boolean isToEnd) {
        Note note = new Note(ingredient, isToEnd);
        note.setColor(getRandomColor());
        note.save();
    }
}
