/*
 * Builds News items from a JSON array string, in array order. A malformed array or element throws
 * JSONException.
 */
package com.veldavo.povarenok.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * News items read from a JSON array.
 */
public class NewsList extends ArrayList<News> {

    public NewsList() {
    }

    public NewsList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            add(new News(array.getJSONObject(i)));
        }
    }
}
