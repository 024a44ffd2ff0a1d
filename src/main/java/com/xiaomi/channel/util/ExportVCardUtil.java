/*
 * Pages through the phone's contacts ordered by _ID and writes up to 50 of them as vCard 3.0 text
 * with name, phones and emails. It posts that text to the contact url for the current user.
 * countContacts gives the total. Each exportContacts call returns how many contacts it sent, so a
 * caller can add that to the offset and call again. A return of 0 means the end, and -1 means a
 * failed post or a missing account.
 */
package com.xiaomi.channel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传通讯录: writes the phone's contacts as vCards and uploads them in batches.
 */
public class ExportVCardUtil {
    public static final String TYPE_VCARD = "VC";
    private static final int BATCH_SIZE = 50;

    private final Context context;

    public ExportVCardUtil(Context context) {
        this.context = context;
    }

    /**
     * Counts aggregated contacts. The count is 0 when the query returns no cursor.
     */
    public int countContacts() {
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] {
            Contacts._ID
        }, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Uploads the contacts from the offset on, at most one batch.
     *
     * @return the number of contacts uploaded, 0 when none is left, -1 when the upload failed
     */
    public int exportContacts(int offset) {
        ContentResolver cr = context.getContentResolver();
        StringBuilder vcards = new StringBuilder();
        int count = 0;
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[] {
                Contacts._ID, Contacts.DISPLAY_NAME
        }, null, null, Contacts._ID);
        if (cursor == null) {
            return 0;
        }
        try {
            // An offset past the end means nothing is left. With 120 contacts, offsets 0, 50 and
            // 100 send 50, 50 and 20, and offset 120 gives 0.
            if (!cursor.moveToPosition(offset)) {
                return 0;
            }
            // A do-while is used because moveToPosition has already placed the cursor on the first
            // row.
            do {
                vcards.append(buildVCard(cr, cursor.getLong(0), cursor.getString(1)));
                count++;
            } while (count < BATCH_SIZE && cursor.moveToNext());
        } finally {
            cursor.close();
        }

        XiaoMiJID jid = XiaoMiJID.getInstance(context);
        if (jid == null) {
            MyLog.warn("XiaoMiJID 为空，现在不能上传通讯录");
            return -1;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", jid.getUserId()));
        params.add(new BasicNameValuePair("type", TYPE_VCARD));
        params.add(new BasicNameValuePair("contacts", vcards.toString()));
        String url = String.format(NetworkEndpoints.contactUrl, jid.getUserId());
        try {
            String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            // Only a JSON object whose "S" equals "ok", ignoring case, counts as success. A
            // missing "S" throws JSONException, which ends in -1.
            if (!TextUtils.isEmpty(response) && "ok".equalsIgnoreCase(new JSONObject(response).getString("S"))) {
                return count;
            }
            MyLog.warn("上传通讯录失败: " + response);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }
        return -1;
    }

    private String buildVCard(ContentResolver cr, long contactId, String displayName) {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD\r\n");
        sb.append("VERSION:3.0\r\n");
        // A contact without a display name gets empty N and FN values. N carries the whole name as
        // the family name part.
        String name = displayName == null ? "" : escape(displayName);
        sb.append("N:").append(name).append(";;;;\r\n");
        sb.append("FN:").append(name).append("\r\n");
        // Reads every data row of the contact and keeps only non-empty phones and emails.
        Cursor cursor = cr.query(Data.CONTENT_URI, new String[] {
                Data.MIMETYPE, Data.DATA1
        }, Data.CONTACT_ID + "=?", new String[] {
            String.valueOf(contactId)
        }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String mimeType = cursor.getString(0);
                    String value = cursor.getString(1);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        sb.append("TEL:").append(escape(value)).append("\r\n");
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        sb.append("EMAIL:").append(escape(value)).append("\r\n");
                    }
                }
            } finally {
                cursor.close();
            }
        }
        sb.append("END:VCARD\r\n");
        return sb.toString();
    }

    private static String escape(String value) {
        // Backslashes are escaped first, so the backslashes added for ';' and ',' are not doubled;
        // for example, "a;b" becomes "a\;b".
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
