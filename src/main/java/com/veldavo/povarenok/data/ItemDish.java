package com.veldavo.povarenok.data;

import com.google.gson.Gson;
import com.veldavo.povarenok.AppLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the catalogue: a section, a category, a dish rubric or a dish.
 */
public class ItemDish implements Serializable {

    public int id;
    public String title;
    public String idName = "";
    public String root = "";
    public ArrayList<ItemDish> children = new ArrayList<>();

    /**
     * Reads id and title; a dish also names the root rubric it belongs under.
     */
    public void parseFromJSON(String json, boolean isDish) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.optInt("id");
            title = object.optString("title");
            if (isDish) {
                root = object.optString("root");
            }
        } catch (JSONException e) {
            AppLog.error(e);
        }
    }

    public String getAttachesString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return title;
    }
}
