/*
 * A shopping-list note kept in SQLite, with fields mapped by reflection. getDataForDBInsert turns
 * each @Column field into ContentValues, and fromCursor rebuilds one Note per row the same way.
 * Constructors pick the type: 1 is a single ingredient stored as Gson JSON, 2 is a recipe list
 * whose note text is a JSON list of SimpleNote, and 3 is a per-item note expanded from a type 2
 * note by generateList. A note can also stand for a group through sum. A non-null sum drives
 * compareTo, edit and getMultipleFullText. save and delete send type 3 notes to NoteDB's
 * single-item calls and all other types to the whole-note calls.
 */
package com.veldavo.povarenok.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.util.Colors;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.IngredientUtils;
import com.veldavo.povarenok.util.NoteDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public  class Note implements Comparable<Note>{

    /**
     * isIgnore keeps _id out of inserts, but fromCursor does not check isIgnore, so loaded notes
     * get their row id. The value -1 marks a note that has not been loaded from a row.
     */
    @Column(isIgnore=true,name="_id", type = "INTEGER")
    public int _id = -1;

    @Column(name="is_checked", type = "INTEGER")
    public int is_checked = 0;

    /**
     * Persisted as 0 or 1 through setIsDeleted and getIsDeleted. This is separate from the
     * in-memory isDeleted flag below.
     */
    @Column(name="is_deleted", type = "INTEGER")
    public int is_deleted;

    @Column(name="is_changed", type = "INTEGER")
    public int is_changed;

    @Column(name="type", type = "INTEGER")
    public int type = 0;

    /**
     * String columns give no type attribute and rely on the annotation's default. The reflection
     * switches map only "TEXT", "INTEGER", "LONG" and "DOUBLE", and a column whose type matches
     * none of these is neither written nor read.
     */
    @Column(name="title")
    public String title = "";

    @Column(name="note")
    public String note = "";

    @Column(name="ingredient")
    public String ingredient = "";

    /**
     * The column name comes from the annotation, not the field name, so renaming the field keeps
     * the stored column. The text is read back by parsing it as a JSON object into ItemRecipes.
     */
    @Column(name="recipe_data")
    public String recipe_date;

    @Column(name="recipe_id", type = "INTEGER")
    public int recipe_id = -1;


    @Column(name="created_date", type = "LONG")
    public long created_date = 0;

    @Column(name="modified_date", type = "LONG")
    public long modified_date = 0;

    @Column(name="color", type = "INTEGER")
    public int color = 0;

    @Column(name="position_in_list", type = "INTEGER")
    public int position_in_list = 0;

    @Column(name="uuid")
    public String uuid;

    public int position;

    public ItemRecipes itemRecipes;
    public boolean isDeleted = false;
    public boolean isEdited = false;
    public ArrayList<Note> sum;

    /**
     * Used by fromCursor as the blank to fill. The random color and the timestamps chosen here are
     * overwritten there by the row's values.
     */
    public Note(){
        this.type = 1;
        this.title = "";
        this.note = "";
        this.color = Colors.getRandom().getNumber();
        this.created_date = System.currentTimeMillis();
        this.modified_date = System.currentTimeMillis();
    }

    /**
     * Unlike the no-argument constructor, the type comes from the caller, and position_in_list
     * stays 0.
     */
    public Note(int type){
        this.title = "";
        this.note = "";
        this.color = Colors.getRandom().getNumber();
        this.created_date = System.currentTimeMillis();
        this.modified_date = System.currentTimeMillis();
        setType(type);

    } public Note(Ingredient ingredient, boolean isToEnd){
        this.type = 1;
        this.title = "";
        setIngredient(ingredient);
        this.created_date = System.currentTimeMillis();
        this.modified_date = System.currentTimeMillis();
        if(!isToEnd){
            this.position_in_list = NoteDB.getMinPositionInList() - 1;
        }
    }

    /**
     * Builds a type 2 recipe note with a fresh random uuid. item must not be null, since both its
     * string form and its id are read.
     */
    public Note(String title, String json, ItemRecipes item, int color, long dateTime){
        this.type = 2;
        this.note = json;
        this.title = title;
        this.recipe_date = item.toString();
        this.recipe_id = item.getId();
        this.created_date = dateTime;
        this.modified_date = dateTime;
        this.color = color;
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Uses the first element as the group's representative and keeps the whole list as sum. The
     * element is taken before setSum sorts the list in place, and an empty list throws
     * IndexOutOfBoundsException.
     */
    public static Note get(ArrayList<Note> ar){
        Note note = ar.get(0);
        note.setSum(ar);
        return note;
    }
    //Pass to INSERT ContentValues
    public ContentValues getDataForDBInsert(){
        ContentValues contentValues = new ContentValues();
        // getDeclaredFields returns only Note's own fields, so annotated fields in a subclass
        // would not be picked up. A field whose read throws is logged and left out, and the
        // remaining fields are still written.
        Field[] fields = this.getClass().getDeclaredFields();
        for(Field field : fields){
            Column entityField = field.getAnnotation(Column.class);
            if (entityField != null && !entityField.isIgnore()) {
                try{

                    // For example, is_checked is declared with type "INTEGER", so its int value
                    // goes under the key "is_checked".
                    switch (entityField.type()){
                        case "TEXT":
                            contentValues.put(entityField.name(), (String) field.get(this));
                            break;
                        case "INTEGER":
                            contentValues.put(entityField.name(), field.getInt(this));
                            break;
                        case "LONG":
                            contentValues.put(entityField.name(), field.getLong(this));
                            break;
                        case "DOUBLE":
                            contentValues.put(entityField.name(), field.getDouble(this));
                            break;
                    }
                }catch (IllegalAccessException e){
                    AppLog.error("NoteDB " + e);
                } catch (Exception e){
                    AppLog.error("NoteDB " + e + " " + field.getName());
                }
            }
        }
        return contentValues;
    }
    //create this class from SQLite3
    public static List<Note> fromCursor(Cursor cursor){
        // Walks from the first row to past the last, adding one Note per row. The cursor is left
        // positioned after the last row and is not closed here.
        List<Note> noteList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Note note = new Note();
                Field[] fields = note.getClass().getDeclaredFields();
                for(Field field : fields){
                    Column entityField = field.getAnnotation(Column.class);
                    if(entityField != null){
                        // getColumnIndex gives -1 when the query did not select that column.
                        int columnIndex = cursor.getColumnIndex(entityField.name());
                        try {
                            switch (entityField.type()) {
                                case "TEXT":
                                    field.set(note, cursor.getString(columnIndex));
                                    break;
                                case "INTEGER":
                                    field.setInt(note, cursor.getInt(columnIndex));
                                    break;
                                case "LONG":
                                    field.setLong(note, cursor.getLong(columnIndex));
                                    break;
                                case "DOUBLE":
                                    field.setDouble(note, cursor.getDouble(columnIndex));
                                    break;
                            }

                        } catch (IllegalAccessException e) {
                            AppLog.error("NoteDB " + e);
                        }
                    }
                }
                noteList.add(note);
                cursor.moveToNext();
            }
        }
        return noteList;
    }

    /**
     * Builds notes for every row but returns only the first, or null when the cursor has no rows.
     */
    public static Note oneFromCursor(Cursor cursor){
        List<Note> ar = fromCursor(cursor);
        return ar.size() > 0 ? ar.get(0) :null;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIs_checked() {
        return is_checked;
    }

    public void setIs_checked(int is_checked) {
        this.is_checked = is_checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Parses a fresh ItemRecipes on every call and does not touch the cached itemRecipes. It
     * returns null when recipe_date is null or is not valid JSON.
     */
    public ItemRecipes getRecipe_date() {
        ItemRecipes item = null;
        if(recipe_date != null){
            try {
                item = ItemRecipes.parse(new JSONObject(recipe_date));
            } catch (JSONException e) {
                AppLog.error(e);
            }
        }
        return item;
    }

    public int getPosition_in_list() {
        return position_in_list;
    }

    public void setPosition_in_list(int position_in_list) {
        this.position_in_list = position_in_list;
    }

    public void setRecipe_date(String recipe_date) {
        this.recipe_date = recipe_date;

    }

    public long getCreated_date() {
        return created_date;
    }

    public void setCreated_date(long created_date) {
        this.created_date = created_date;
    }

    public long getModified_date() {
        return modified_date;
    }

    public void setModified_date(long modified_date) {
        this.modified_date = modified_date;
    }

    /**
     * Maps the stored number back to a Colors value through Colors.get.
     */
    public Colors getColor() {
        return Colors.get(color);
    }
    public int getColorNum() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isChecked() {
        return is_checked == 1;
    }

    public void setChecked(boolean isChecked) {
        this.is_checked = isChecked ? 1 : 0;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    public boolean getIsDeleted() {
        return is_deleted == 1;
    }

    public void setIsDeleted(boolean is_deleted) {
        this.is_deleted = is_deleted ? 1 : 0;
    }


    public boolean getIsChanged() {
        return is_changed == 1;
    }

    public void setIsChanged(boolean is_changed) {
        this.is_changed = is_changed ? 1 : 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Deserializes on every call, so changes to the returned object are kept only after passing it
     * to setIngredient.
     */
    public Ingredient getIngredient() {
        return new Gson().fromJson(ingredient, Ingredient.class);
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = new Gson().toJson(ingredient);
    }

    /**
     * The call to checkData fills the cached itemRecipes as a side effect. The value returned is
     * still the stored column, not the parsed item's id.
     */
    public Integer getRecipe_id() {
        checkData();
        return recipe_id;
    }

    /**
     * Parses recipe_date at most once while it succeeds. A failure is logged and leaves
     * itemRecipes null, so the next call tries again.
     */
    private void checkData(){
        try{
            if(itemRecipes == null){
                if(recipe_date != null){
                    itemRecipes = ItemRecipes.parse(new JSONObject(recipe_date));
                }
            }
        }catch (Exception e ){
            AppLog.error(e);
        }
    }

    public ItemRecipes getItemRecipes() {
        checkData();
        return itemRecipes;
    }

    public void setItemRecipes(ItemRecipes itemRecipes) {
        this.itemRecipes = itemRecipes;
    }

    /**
     * Serializes the SimpleNote list as the note text and takes the title from the recipe, giving
     * a type 2 note dated now.
     */
    public static Note generate(ArrayList<SimpleNote> ar, ItemRecipes recipe, Colors bg) {
        return new Note(recipe.getTitle(), new Gson().toJson(ar), recipe, bg.getNumber(), System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "Note{" +
                "_id=" + _id +
                ", is_checked=" + is_checked +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", note='" + note + '\'' +
                ", recipe_date='" + recipe_date + '\'' +
                ", created_date=" + created_date +
                ", modified_date=" + modified_date +
                ", color=" + color +
                ", uuid='" + uuid + '\'' +
                ", itemRecipes=" + itemRecipes +
                '}';
    }


    public void attach(Intent intent) {
        attach(intent, this);
    }

    /**
     * Stores the note as JSON under "note_data". Below API 22 the Gson instance carries an
     * explicit date format, and detach makes the same choice, so both ends agree.
     */
    public void attach(Intent intent, Note note) {
        if (Build.VERSION.SDK_INT >= 22){
            intent.putExtra("note_data", new Gson().toJson(note));
        }
        else{
            intent.putExtra("note_data", new GsonBuilder().setDateFormat("MMM d, yyyy kk:mm:ss").create().toJson(note));
        }
    }

    /**
     * Returns null when the intent has no extras or no "note_data" key.
     */
    public static Note detach(Intent intent) {
        Note note = null;
        if(intent.getExtras() != null && intent.getExtras().containsKey("note_data")){
            if (Build.VERSION.SDK_INT >= 22) {
                note = new Gson().fromJson(intent.getExtras().getString("note_data"), Note.class);
            } else {
                note = new GsonBuilder().setDateFormat("MMM d, yyyy kk:mm:ss")
                        .create().fromJson(intent.getExtras().getString("note_data"), Note.class);
            }
        }
        return note;
    }


    /**
     * A grouped note hands its whole sum to the multi-input dialog. A single note edits its
     * ingredient, and on confirm save() stamps a new modified_date and writes it through NoteDB.
     */
    public void edit(Activity context) {
        if (isMultiIngredients()) {
            DialogUtils.showMultiInputTextDialog(context, getSum());
        } else {
            DialogUtils.showInputTextDialog(context, getIngredient(), new OnEventCreateListener() {
                @Override
                public void onCreate(Ingredient text) {
                    setIngredient(text);
                    save();

                }
            });
        }
    }

    /**
     * Parses the note text as a SimpleNote list. Any parse error is logged and yields an empty
     * list instead of throwing.
     */
    public List<SimpleNote> getList() {
        List<SimpleNote> ar;
        try {
            ar = new Gson().fromJson(note,
                    new TypeToken<ArrayList<SimpleNote>>() {
                    }.getType());
        } catch (Exception ex) {
            AppLog.error(ex);
            ar = new ArrayList<>();

        }
        return ar;
    }

    public void setList(List<SimpleNote> noteList) {
        note = new Gson().toJson(noteList);
    }

    /**
     * Yields one type 3 note per SimpleNote not marked deleted. All of them share the parent's
     * _id, uuid and recipe data, which is why type 3 saves and deletes go through NoteDB's
     * single-item calls.
     */
    public static ArrayList<Note> generateList(Note old) {
        ArrayList<Note> ar = new ArrayList<>();
        for(SimpleNote simpleNote : old.getList()){
            if(!simpleNote.isDeleted()){
                ar.add(new Note(simpleNote, old));
            }
        }
        return ar;
    }

    /**
     * Does not chain to another constructor, so title stays "" and no random color is drawn; the
     * color is copied from old. Reading old.getRecipe_id() also fills old's cached itemRecipes.
     */
    public Note(SimpleNote simpleNote, Note old){
        type = 3;
        _id = old.get_id();
        setIngredient(simpleNote.getIngredient());
        setChecked(simpleNote.isChecked());
        setEdited(simpleNote.isEdited());
        recipe_date = old.recipe_date;
        recipe_id = old.getRecipe_id();
        created_date = old.getCreated_date();
        modified_date = old.getModified_date();
        position = simpleNote.getPosition();
        color = old.getColorNum();
        uuid = old.getUuid();
        isDeleted = simpleNote.isDeleted();
    }


    /**
     * True only when recipe_date exists and parses into an ItemRecipes.
     */
    public boolean isRecipeDataHave() {
        checkData();
        return itemRecipes != null;
    }

    @Override
    public int compareTo(@NonNull Note another) {
        long f  = 0;
        long s = 0;
        if(isMultiIngredients()){
            f  = sum.get(0).getCreated_date();
        }else{
            f  = getCreated_date();
        }
        if(another.isMultiIngredients()){
            s  = another.sum.get(0).getCreated_date();
        }else{
            s = another.getCreated_date();
        }
        if(!(f == 0 || s == 0)){
            return ((Long) s).compareTo(f);
        }
        return 0;
    }

    /**
     * Type 3 notes remove a single item through deleteOne; any other type goes to delete.
     */
    public void delete() {
        if(getType() == 3){
            NoteDB.deleteOne(this);
        }else{
            NoteDB.delete(this);
        }
    }
    public void save() {
        // The modified date is stamped before the write, so the stored row carries the save time.
        modified_date = System.currentTimeMillis();
        if(type == 3) {
            NoteDB.updateOne(this);
        }else{
            NoteDB.update(this);
        }
    }

    public boolean isMultiIngredients() {
        return sum != null;
    }

    public ArrayList<Note> getSum() {
        return sum;
    }

    /**
     * Sorts the caller's list in place, newest first, and keeps that same list rather than a copy.
     * Because of this, sum.get(0) in compareTo is the newest member.
     */
    public void setSum(ArrayList<Note> in) {
        Collections.sort(in);
        this.sum = in;
    }

    /**
     * Inserts through NoteDB.save, while save() above updates an existing row.
     */
    public void create() {
        NoteDB.save(this);
    }

    /**
     * Adds up the group's amounts per unit and prefixes the representative's ingredient name. An
     * empty amount counts as 1 under the key "". A count that does not parse as a number is stored
     * raw under its unit and is not added to. Sums are formatted with at most two decimals, so 1.5
     * plus 0.25 gives "1.75".
     */
    public String getMultipleFullText() {
        DecimalFormat f = new DecimalFormat("#0.##");
        String title = getIngredient().getName() + " ";
        Double count;
        String util;
        HashMap<String, String> hashMap = new HashMap<>();

        for(Note note : sum){
            try{
                util = IngredientUtils.getUtil(note.getIngredient().getAmount());
                boolean isNoUtil = note.getIngredient().getAmount().equals("");
                count = 0d;
                // For example, two members with empty amounts give 1 and then 1 + 1, so the key ""
                // holds "2" and the result is the name, "2" and trailing spaces.
                if(isNoUtil){
                    count = 1d;
                }else{
                    try{
                        count = Double.parseDouble(IngredientUtils.getCount(note.getIngredient().getAmount()));
                    } catch(Exception e){
                        hashMap.put(util, IngredientUtils.getCount(note.getIngredient().getAmount()));
                    }
                }
                if (count != 0) {
                    String key = isNoUtil ? "" : util;
                    if (hashMap.containsKey(key)) {
                        try{
                            // The earlier total was stored as formatted text, so it is parsed
                            // again here. If a raw non-numeric count sits under this key, the
                            // parse fails and the entry is left unchanged.
                            double result = count + Double.parseDouble(hashMap.get(key));
                            hashMap.put(key, f.format(result));
                        }catch (Exception e){
                            AppLog.error("Er pars in hesh " + key);
                        }

                    } else {
                        hashMap.put(key, f.format(count));
                    }
                }
            } catch (Exception ex) {
                AppLog.error(note.getIngredient().getAmount() + " " + ex);
            }
        }
        // HashMap key order is not defined, so the order of the unit parts in the text can vary.
        Set<String> utils = hashMap.keySet();

        StringBuilder full = new StringBuilder(title);
        boolean isNext = false;

        for(String util2 : utils){
            // Puts "+ " between unit parts, giving text shaped like "Name 300 g + 2 pcs ".
            if(isNext){
                full.append("+ ");
            }
            full.append(hashMap.get(util2));
            full.append(" ");
            full.append(util2);
            full.append(" ");
            isNext = true;
        }
        return full.toString();
    }
}
