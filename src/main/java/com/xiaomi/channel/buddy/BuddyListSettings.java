/*
 * Holds the buddy-type-to-group mapping and the group header names for the buddy list, and
 * converts them to and from JSON. Java serialization goes through that JSON. writeObject writes
 * the JSON text's length and then each char as an int. readObject reads them back and calls
 * loadJson, which replaces both maps.
 */
package com.xiaomi.channel.buddy;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyListSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key is a buddy type and the value is its group key; BuddyListAdapter shows a header
     * wherever the group changes.
     */
    public SparseIntArray visibleTypes = new SparseIntArray();
    /**
     * Maps a group key to its header text.
     */
    public SparseArray<String> groupNames = new SparseArray<String>();

    private void readObject(ObjectInputStream stream) throws IOException, JSONException {

        int length = stream.readInt();
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < length; i++) {
            buffer.append((char)stream.readInt());
        }

        this.loadJson(buffer.toString());

    }

    private void writeObject(ObjectOutputStream stream) throws IOException, JSONException {

        String str = this.toJson();

        // Each char takes a full int. Example: "{}" is written as 2, then 123 and 125.
        stream.writeInt(str.length());
        for (int i = 0; i < str.length(); i++) {
            stream.writeInt(str.charAt(i));
        }
    }

    /**
     * Int keys become strings because JSON object keys must be strings. Example: {8→1} and
     * {1→"Groups"} give {"visible_types":{"8":1},"group_names":{"1":"Groups"}}.
     */
    public JSONObject toJsonObject() throws JSONException {

        JSONObject settings = new JSONObject();

        JSONObject groups = new JSONObject();
        JSONObject names = new JSONObject();

        int size = this.visibleTypes.size();
        for (int i = 0; i < size; i++) {
            Integer key = this.visibleTypes.keyAt(i);
            Integer value = this.visibleTypes.valueAt(i);

            groups.put(String.valueOf(key), value);
        }

        size = this.groupNames.size();
        for (int i = 0; i < size; i++) {
            Integer key = this.groupNames.keyAt(i);
            String value = this.groupNames.valueAt(i);

            names.put(String.valueOf(key), value);
        }

        settings.put("visible_types", groups);
        settings.put("group_names", names);

        return settings;
    }

    public void loadJson(String data) throws JSONException {

        JSONObject json = new JSONObject(data);
        this.applyJson(json);
    }

    public void applyJson(JSONObject json) throws JSONException {

        // Both maps are replaced, not merged. A missing "visible_types" or "group_names" key makes
        // getJSONObject throw after the maps have already been emptied.
        this.visibleTypes = new SparseIntArray();
        this.groupNames = new SparseArray<String>();

        JSONObject groups = json.getJSONObject("visible_types");
        JSONObject names = json.getJSONObject("group_names");

        // names() returns null for an empty object, so a null keys array counts as no
        // entries.
        JSONArray keys = groups.names();

        int length = keys == null ? 0 : keys.length();
        for (int i = 0; i < length; i++) {
            // names() yields the keys as strings; getInt parses each back into an int.
            Integer key = keys.getInt(i);
            Integer value = groups.getInt(String.valueOf(key));

            this.visibleTypes.put(key, value);
        }

        keys = names.names();
        length = keys == null ? 0 : keys.length();
        for (int i = 0; i < length; i++) {
            Integer key = keys.getInt(i);
            String value = names.getString(String.valueOf(key));

            this.groupNames.put(key, value);
        }
    }

    public String toJson() throws JSONException {

        return this.toJsonObject().toString();
    }
}
