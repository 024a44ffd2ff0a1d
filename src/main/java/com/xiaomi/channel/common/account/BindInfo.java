/*
 * Holds a user id plus a list of bound external ids, each stored as an (id, type code) pair. The
 * list is filled from a server JSON reply, and the object travels between Android components as a
 * Parcelable. parseBindings appends to the list, so calling it twice keeps the earlier entries.
 * writeToParcel and the Parcel constructor share the block layout described below: a typed block
 * for uid, a counted block of string pairs, then an end marker.
 */
package com.xiaomi.channel.common.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindInfo implements Parcelable {
    public static final String TYPE_EMAIL = "EM";
    public static final String TYPE_PHONE = "PH";
    public static final String TYPE_UID = "UID";

    private static final String TAG = BindInfo.class.getName();

    //Parcel format:
    /*
    * [ Block ][ Block ] ... [ Block ][ Block End ]
    * [ Block ]: [ Block type ][ Block content ]
    * [ Block content ]: [ String ] or [ int count ][ String ][ String ] ...
    * */
    private static final byte BLOCK_STRING = 0x01;
    private static final byte BLOCK_PAIRS = 0x02;
    private static final byte BLOCK_END = -1;

    public String uid;
    /**
     * Each pair is (externalId, type), so isPhone and isEmail compare the second element with
     * TYPE_PHONE or TYPE_EMAIL.
     */
    public final ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String,String>>();

    public BindInfo() {
    }

    public BindInfo(String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return pairs.size();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the ArrayList.
     */
    public Pair<String, String> getPair(int index) {
        return pairs.get(index);
    }

    public void parseBindings(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String status = obj.getString("S");

        // Entries are added only when S is "Err" in any letter case; any other status returns with
        // the list unchanged. A reply without S or R throws JSONException.
        if (!status.equalsIgnoreCase("Err")) {
            return;
        }

        String result = obj.getString("R");
        // A result of "unbinded" means there are no bindings, so the method returns before trying
        // to parse R as a JSON array.
        if ("unbinded".equalsIgnoreCase(result)) {
            return;
        }

        JSONArray array = new JSONArray(result);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Each element must carry externalId and type; a missing one throws JSONException and
            // stops the loop, with the earlier entries already added.
            JSONObject acc = array.getJSONObject(i);
            String id = acc.getString("externalId");
            String type = acc.getString("type");
            pairs.add(new Pair<String, String>(id, type));
        }
    }


    public boolean isPhone(int index) {
        return BindInfo.TYPE_PHONE.equals(pairs.get(index).second);
    }

    public boolean isEmail(int index) {
        return BindInfo.TYPE_EMAIL.equals(pairs.get(index).second);
    }

    /**
     * The framework uses this to rebuild instances through the package-private Parcel constructor.
     */
    public static final Creator<BindInfo> CREATOR = new BindInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(BLOCK_STRING);
        parcel.writeString(uid);

        parcel.writeByte(BLOCK_PAIRS);
        parcel.writeInt(pairs.size());
        for (Pair<String, String> pair : pairs) {
            parcel.writeString(pair.first);
            parcel.writeString(pair.second);
        }
        parcel.writeByte(BLOCK_END);
    }

    /**
     * Reads blocks until BLOCK_END or until the parcel has no data left, so a parcel without the
     * end marker still yields whatever was read. Block order is not enforced, and a second string
     * block would overwrite uid.
     */
    BindInfo(Parcel parcel) {
        while (parcel.dataAvail() > 0) {
            byte type = parcel.readByte();
            if (type == BLOCK_END) {
                break;
            }

            switch (type) {
                case BLOCK_STRING:
                    uid = parcel.readString();
                    break;

                case BLOCK_PAIRS:
                    int size = parcel.readInt();
                    for (int i = 0; i < size; ++i) {
                        String key = parcel.readString();
                        String value = parcel.readString();
                        pairs.add(new Pair<String, String>(key, value));
                    }
                    break;
                default:
                    // Only the type byte is consumed here; the loop then reads the next value as a
                    // block type.
                    Log.d(TAG, "unrecognized block : " + type);
                    break;
            }
        }
    }
}
