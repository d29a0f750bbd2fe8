/*
 * Holds one recipe of a listing. Values are read with opt getters, so a missing key leaves zero,
 * an empty string or false instead of failing. The date is the only field whose failure is logged,
 * and then it stays null.
 */
package com.veldavo.povarenok.data;

import com.veldavo.povarenok.AppLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recipe of a listing. toString() gives the JSON that parse reads back.
 */
public class ItemRecipes implements Serializable {

    /**
     * Shared by parse and toString so a written date reads back the same way, to the second.
     * Locale.US keeps the format independent of the device locale.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public int id;
    public String title = "";
    public Date date;
    public String preview = "";
    public String author = "";
    public boolean isSaved = false;
    public int comment;
    public int like;
    public int score;
    public String photoPath = "";
    public String bigPhotoPath = "";

    public static ItemRecipes parse(JSONObject json) {
        ItemRecipes item = new ItemRecipes();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.preview = json.optString("preview");
        item.author = json.optString("author");
        item.comment = json.optInt("comments");
        item.like = json.optInt("likes");
        item.score = json.optInt("score");
        item.photoPath = json.optString("photo");
        // big_photo falls back to the small photo path when the key is absent.
        item.bigPhotoPath = json.optString("big_photo", item.photoPath);
        item.isSaved = json.optBoolean("is_saved");
        try {
            // A missing date gives an empty string, which fails to parse. The error is logged and
            // date stays null.
            item.date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(json.optString("date"));
        } catch (ParseException e) {
            AppLog.error(e);
        }
        return item;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("preview", preview);
            json.put("author", author);
            json.put("comments", comment);
            json.put("likes", like);
            json.put("score", score);
            json.put("photo", photoPath);
            json.put("big_photo", bigPhotoPath);
            json.put("is_saved", isSaved);
            // The date key is left out when date is null. Parse then logs that absence and reads
            // the date back as null.
            if (date != null) {
                json.put("date", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
            }
        } catch (JSONException e) {
            AppLog.error(e);
        }
        return json.toString();
    }
}
