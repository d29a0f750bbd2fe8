/*
 * Reads url, title, message and type once from a JSON object and keeps them read-only. Any missing
 * key becomes an empty string through optString.
 */
package com.veldavo.povarenok.data;

import org.json.JSONObject;

/**
 * The fields of a push notification, read from its extras.
 */
public class PushMessage {

    private final String url;
    private final String title;
    private final String message;
    private final String type;

    public PushMessage(JSONObject json) {
        url = json.optString("url");
        title = json.optString("title");
        message = json.optString("message");
        type = json.optString("type");
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
