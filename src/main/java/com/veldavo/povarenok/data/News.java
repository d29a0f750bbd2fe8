/*
 * Reads a notification item from JSON, with missing keys giving empty strings, and serialize
 * writes the same five keys back.
 */
package com.veldavo.povarenok.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the server's notification list.
 */
public class News {

    public String title;
    public String text;
    public String date;
    public String type;
    public String url;

    public News(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
        date = json.optString("date");
        type = json.optString("type");
        url = json.optString("url");
    }

    public JSONObject serialize() throws JSONException {
        return new JSONObject().put("title", title).put("text", text).put("date", date)
                .put("type", type).put("url", url);
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when both url and title match. hashCode uses url alone, which stays
        // consistent because equal items share a url.
        return o instanceof News && url.equals(((News) o).url) && title.equals(((News) o).title);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
