/*
 * Value object read from one JSON group entry. Missing keys give 0 for the id and empty strings
 * for the name and url.
 */
package com.xiaomi.channel.common.smiley.model;

import org.json.JSONObject;

/**
 * A group of animated emoji as the server lists it: its id and the url of the zip with its gifs.
 * The local path holds the group detail as it was fetched, so that the group can be read again
 * without the network.
 */
public class SmileyItem {
    private int id;
    private String name;
    private String url;
    /**
     * Not read from the JSON; it stays null until setLocalPath is called.
     */
    private String localPath;

    public SmileyItem(JSONObject obj) {
        id = obj.optInt("pid");
        name = obj.optString("name");
        url = obj.optString("url");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
