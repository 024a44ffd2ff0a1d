package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of the notification center, as the server lists them (id, msg_type, status,
 * create_time, resource, msg_data); a message is addressed by the server's id.
 */
public final class WifiMessage$NotificationMessage {

    private static final String SELECTION_ID = "id = ?";

    public static int insertMessages(JSONArray list, Context context) throws JSONException {
        ContentValues[] values = new ContentValues[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            values[i] = new ContentValues();
            values[i].put("id", item.getLong("id"));
            values[i].put("msg_type", item.getInt("msg_type"));
            values[i].put("status", item.getInt("status"));
            values[i].put("create_time", item.getLong("create_time"));
            values[i].put("resource", item.getString("resource"));
            values[i].put("msg_data", item.getJSONObject("msg_data").toString());
        }
        return context.getContentResolver().bulkInsert(NotificationMessageProvider.CONTENT_URI, values);
    }

    public static int updateStatus(String id, int status, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return context.getContentResolver().update(NotificationMessageProvider.CONTENT_URI, values, SELECTION_ID, new String[] { id });
    }

    public static int delete(String id, Context context) {
        return context.getContentResolver().delete(NotificationMessageProvider.CONTENT_URI, SELECTION_ID, new String[] { id });
    }

    public static int deleteNotification(String id, Context context) {
        return delete(id, context);
    }
}
