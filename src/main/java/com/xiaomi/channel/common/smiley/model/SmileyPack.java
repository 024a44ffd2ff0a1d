/*
 * Three constructors fill in the name plus a description, index or url, and all of them then call
 * parseName to derive the group id and gif file name from the key. getFilePath and fileExists
 * build on that result through AnimemojiManager.getGroupDir. Equality and the hash code use the
 * name alone, so a built-in pack and a downloaded pack with the same key are equal.
 */
package com.xiaomi.channel.common.smiley.model;

import android.text.TextUtils;

import com.xiaomi.channel.common.smiley.AnimemojiManager;

import java.io.File;

import org.json.JSONObject;

/**
 * One animated emoji. Its name is its key, the group id and the file name joined by "_", for
 * example "16_01" is the file 01.gif of group 16. A built-in one also has the id of its gif
 * resource as index; a downloaded one has -1 and a url.
 */
public class SmileyPack {
    private static final int NO_INDEX = -1;
    private static final int NO_GROUP = -1;

    private String name;
    private String description;
    private int index = NO_INDEX;
    private String url;
    private int pid = NO_GROUP;
    private String fileName;

    /**
     * Parses a key as sent in a message; a text that is no key gives a pack without a file.
     */
    public SmileyPack(String name) {
        this.name = name;
        parseName();
    }

    public SmileyPack(String name, String description, int index) {
        this.name = name;
        this.description = description;
        this.index = index;
        parseName();
    }

    /**
     * A pack read from JSON never has an index, so hasIndex is false for it.
     */
    public SmileyPack(JSONObject obj) {
        name = obj.optString("name");
        description = obj.optString("desc");
        url = obj.optString("url");
        parseName();
    }

    /**
     * For "16_01" the split is at index 2, giving pid 16 and fileName "01.gif". A key with no "_",
     * with "_" first (as "_01") or with "_" last (as "16_") keeps pid -1, and "ab_01" fails the
     * number parse and also keeps -1. Only the first "_" splits, so "16_a_b" gives the file
     * "a_b.gif".
     */
    private void parseName() {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int split = name.indexOf('_');
        if (split <= 0 || split == name.length() - 1) {
            return;
        }
        try {
            pid = Integer.parseInt(name.substring(0, split));
            fileName = name.substring(split + 1) + ".gif";
        } catch (NumberFormatException e) {
            pid = NO_GROUP;
        }
    }

    /**
     * True exactly when parseName found a numeric group id before the first "_".
     */
    public boolean hasFile() {
        return pid != NO_GROUP;
    }

    public boolean hasIndex() {
        return index != NO_INDEX;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The gif in its group's folder, null for a text that is no key.
     */
    public String getFilePath() {
        if (!hasFile()) {
            return null;
        }
        return AnimemojiManager.getGroupDir(pid) + fileName;
    }

    /**
     * hasFile is checked first because getFilePath returns null without a key, and new File would
     * throw on null.
     */
    public boolean fileExists() {
        return hasFile() && new File(getFilePath()).isFile();
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SmileyPack)) {
            return false;
        }
        return TextUtils.equals(name, ((SmileyPack) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "SmileyPack[" + name + ", " + url + "]";
    }
}
