/*
 * Holds one message attachment (address, location text, thumbnail, title, size, dimensions) and
 * can be serialized. Every field constructor funnels into the nine-argument one, which parses a
 * non-empty extension JSON string into realLink, thumbLink and link. buildExtensionString produces
 * that JSON from the three links. Coordinates are filled only when parseLocation is called, and
 * the download address is looked up from the extra string through DDXCDownloadThread.
 */
package com.xiaomi.channel.data;

import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.DDXCDownloadThread;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachment implements Serializable {
    private static final long serialVersionUID = 5456561016977417953L;
    public long attachmentId;
    public String extension;
    public int height;
    public String link;
    /**
     * The four coordinates stay 0 until parseLocation runs; no constructor or copyFrom sets them.
     */
    private double lat1;
    private double lat2;
    public String location;
    private double lng1;
    private double lng2;
    public boolean visible = true;
    public boolean needRedirect = true;
    private String extra = null;
    public String url;
    public long size;
    public String thumbnail;
    public String thumbLink;
    public String realLink;
    public String title;
    public int width;

    public Attachment(String url, String location, String thumbnail, String title, long size, int width) {
        // Delegates with height 0. That constructor in turn uses attachment id 0 and an empty
        // extension, so the three link fields stay null.
        this(url, location, thumbnail, title, size, width, 0);
    }

    public Attachment(long attId, String url, String location, String thumbnail, String title, long size, int width, int hight) {
        this(attId, url, location, thumbnail, title, size, width, hight, "");
    }

    public Attachment(String url, String location, String thumbnail, String title, long size, int width, int hight) {
        this(0, url, location, thumbnail, title, size, width, hight, "");
    }

    public Attachment(Attachment source) {
        copyFrom(source);
    }

    /**
     * Only this constructor assigns attachmentId and width directly. A null or empty extension
     * skips parsing, leaving realLink, thumbLink and link null.
     */
    public Attachment(long attId, String url, String location, String thumbnail, String title, long size, int width, int hight, String extension) {
        this.attachmentId = attId;
        this.url = url;
        this.location = location;
        this.thumbnail = thumbnail;
        this.title = title;
        this.size = size;
        this.width = width;
        this.height = hight;
        this.extension = extension;
        if (!TextUtils.isEmpty(extension)) {
            parseExtension();
        }
    }

    /**
     * Returns null when all three links are empty. Otherwise it builds a JSON object with "S" set
     * to "ok" and an "R" object holding only the non-empty links, e.g. realLink "a" alone gives
     * {"S":"ok","R":{"reallink":"a"}}. A failed put is logged and the partly built object is still
     * returned.
     */
    public static String buildExtensionString(String realLink, String link, String thumbLink) {
        if (TextUtils.isEmpty(realLink) && TextUtils.isEmpty(link) && TextUtils.isEmpty(thumbLink)) {
            return null;
        }
        JSONObject extensionObj = new JSONObject();
        try {
            extensionObj.put("S", "ok");
            JSONObject rlinkObj = new JSONObject();
            if (!TextUtils.isEmpty(realLink)) {
                rlinkObj.put("reallink", realLink);
            }
            if (!TextUtils.isEmpty(link)) {
                rlinkObj.put("link", link);
            }
            if (!TextUtils.isEmpty(thumbLink)) {
                rlinkObj.put("thumblink", thumbLink);
            }
            extensionObj.put("R", rlinkObj);
        } catch (JSONException e) {
            MyLog.log("buildExtentionString error real = " + realLink + "link = " + link + "thumb = " + thumbLink, e);
        }
        return extensionObj.toString();
    }

    /**
     * Reads the "R" object written by buildExtensionString; keys absent from it come back from
     * optString as empty strings, not null. Unparsable JSON, or an "R" that is not an object,
     * leaves the links as they were; only the former is logged.
     */
    private void parseExtension() {
        if (!TextUtils.isEmpty(this.extension)) {
            try {
                JSONObject extensionObj = new JSONObject(this.extension);
                if (extensionObj.optJSONObject("R") != null) {
                    JSONObject rlinkObj = extensionObj.getJSONObject("R");
                    this.realLink = rlinkObj.optString("reallink");
                    this.thumbLink = rlinkObj.optString("thumblink");
                    this.link = rlinkObj.optString("link");
                }
            } catch (JSONException e) {
                MyLog.log("message的extensionObj转换失败 extension = " + this.extension, e);
            }
        }
    }

    /**
     * Expects "lat_lng" or "lat1_lng1_lat2_lng2". With any part count other than four, the first
     * pair is used for both points, e.g. "39.9_116.3" gives lat1 = lat2 = 39.9 and lng1 = lng2 =
     * 116.3. Fewer than two parts throws ArrayIndexOutOfBoundsException and a non-numeric part
     * throws NumberFormatException; a null location changes nothing.
     */
    public void parseLocation() {
        if (this.location != null) {
            String[] locations = this.location.split("_");
            this.lat1 = Double.parseDouble(locations[0]);
            this.lng1 = Double.parseDouble(locations[1]);
            if (locations.length == 4) {
                this.lat2 = Double.parseDouble(locations[2]);
                this.lng2 = Double.parseDouble(locations[3]);
                return;
            }
            this.lat2 = Double.parseDouble(locations[0]);
            this.lng2 = Double.parseDouble(locations[1]);
        }
    }

    /**
     * Copies url, location, thumbnail, title, size, height, extension and the three links.
     * attachmentId, width, extra, the flags and the coordinates keep their current values. A null
     * source resets exactly the copied fields to null or 0.
     */
    public void copyFrom(Attachment attachment) {
        if (attachment == null) {
            this.url = null;
            this.location = null;
            this.thumbnail = null;
            this.title = null;
            this.size = 0;
            this.height = 0;
            this.extension = null;
            this.realLink = null;
            this.thumbLink = null;
            this.link = null;
            return;
        }
        this.url = attachment.url;
        this.location = attachment.location;
        this.thumbnail = attachment.thumbnail;
        this.title = attachment.title;
        this.size = attachment.size;
        this.height = attachment.height;
        this.extension = attachment.extension;
        this.realLink = attachment.realLink;
        this.thumbLink = attachment.thumbLink;
        this.link = attachment.link;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public double getLng1() {
        return this.lng1;
    }

    public double getLat1() {
        return this.lat1;
    }

    public double getLng2() {
        return this.lng2;
    }

    public double getLat2() {
        return this.lat2;
    }

    public String getExtra() {
        return this.extra;
    }

    /**
     * The url that the sender's composing notice gave while this upload was still being recorded;
     * null when no download for its temporary id (kept in extra) is running.
     */
    public String getDownloadUrl() {
        return DDXCDownloadThread.getDownloadUrl(this.extra);
    }
}
