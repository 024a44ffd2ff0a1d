/*
 * Turns a server capability response into a bit set of three feature flags and answers per-feature
 * queries from it. Only the constructor writes the bits; they stay 0 unless the response status is
 * OK. Each accessor masks out one bit.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlags {

    public static final int FLAG_RR = 1;
    public static final int FLAG_KX = 2;
    public static final int FLAG_FB = 4;
    public static final int FLAG_ALL = FLAG_RR | FLAG_KX | FLAG_FB;

    private int flags = 0;

    public FeatureFlags(Context context, String response) {
        super();
        try {
            flags = 0;
            JSONObject json = new JSONObject(response);
            if (json.getString("S").equalsIgnoreCase("OK")) {
                json = json.getJSONObject("R");
                // rrOld is read only when rrApi is not "1". A missing key throws, and the
                // exception is logged. Bits set before the throw are kept, so rrApi "1" with no
                // kxApi gives flags 1.
                if (json.getString("rrApi").equals("1") || json.getString("rrOld").equals("1")) {
                    flags |= FLAG_RR;
                }
                if (json.getString("kxApi").equals("1") || json.getString("kxOld").equals("1")) {
                    flags |= FLAG_KX;
                }
                if (json.getString("fbApi").equals("1")) {
                    flags |= FLAG_FB;
                }
            }
        } catch (JSONException e) {
            MyLog.logThrowable(e);
        }
    }

    public boolean isRrSupported() {
        return (this.flags & FLAG_RR) != 0;
    }

    public boolean isKxSupported() {
        return (this.flags & FLAG_KX) != 0;
    }

    public boolean isFbSupported() {
        return (this.flags & FLAG_FB) != 0;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getAllFlags() {
        return FLAG_ALL;
    }
}
