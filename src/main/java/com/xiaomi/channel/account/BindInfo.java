/*
 * Holds the external identifiers bound to an account as (id, type) pairs, filled from a JSON reply
 * by parseResponse or restored from a Parcel. Type codes are compared with PH and EM to tell
 * phones from emails. The parcel form is a run of tagged blocks closed by an end tag, written by
 * writeToParcel and read back by the private constructor through CREATOR.
 */
package com.xiaomi.channel.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindInfo implements Parcelable {
    
    public String accountId;
    
    /**
     * In each pair, first is the external id and second is its type code.
     */
    public final ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
    
    public static final String TYPE_PHONE = "PH";
    public static final String TYPE_EMAIL = "EM";
    public static final String TYPE_UID = "UID";
    
    private static final String TAG = BindInfo.class.getName();
    
    public BindInfo() {
    }
    
    public BindInfo(String accId) {
        accountId = accId;
    }
    
    public int getCount() {
        return pairs.size();
    }
    
    /**
     * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
     */
    public Pair<String, String> getPair(int index) {
        return pairs.get(index);
    }
    
    /**
     * Pairs are read only when the status is "Err" and R is not "unbinded". In that case R must
     * itself be a JSON array string of objects with externalId and type. Any other status adds
     * nothing. Pairs are appended, so a second call keeps the earlier ones, and a malformed reply
     * throws JSONException, possibly after some pairs were already added.
     */
    public void parseResponse(String response) throws JSONException {
        JSONObject resp = new JSONObject(response);
        String status = resp.getString("S");
        
        if (status.equalsIgnoreCase("Err")) {
            String results = resp.getString("R");
            
            if (!"unbinded".equalsIgnoreCase(results)) {
                JSONArray ja = new JSONArray(results);
                
                for (int i = 0; i < ja.length(); ++i) {
                    JSONObject jObj = ja.getJSONObject(i);
                    String externalId = jObj.getString("externalId");
                    String type = jObj.getString("type");
                    pairs.add(new Pair<String, String>(externalId, type));
                }
            }
        }
    }
    
    public boolean isPhoneAt(int index) {
        return TYPE_PHONE.equals(pairs.get(index).second);
    }
    
    public boolean isEmailAt(int index) {
        return TYPE_EMAIL.equals(pairs.get(index).second);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    private BindInfo(Parcel pc) {
        // Reads tagged blocks until the end marker or the end of the parcel data.
        while (pc.dataAvail() > 0) {
            // An unrecognized tag is only logged, and reading goes on with the next byte.
            byte blockTag = pc.readByte();
            
            if (blockTag == BLOCK_END) {
                break;
            }
            
            switch (blockTag) {
            
            case BLOCK_STRING:
                accountId = pc.readString();
                break;
                
            case BLOCK_PAIRS:
                // The block is a count followed by that many string pairs, each appended to pairs.
                int size = pc.readInt();
                for (int i = 0; i < size; ++i) {
                    String left = pc.readString();
                    String right = pc.readString();
                    pairs.add(new Pair<String, String>(left, right));
                }
                break;
                
            default:
                Log.d(TAG, "unrecognized block : " + blockTag);
            }
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order matches the reader: the account id block, then the pairs block with its count,
        // then the end tag.
        dest.writeByte(BLOCK_STRING);
        dest.writeString(accountId);
        dest.writeByte(BLOCK_PAIRS);
        dest.writeInt(pairs.size());
        
        for (Pair<String, String> pair : pairs) {
            dest.writeString(pair.first);
            dest.writeString(pair.second);
        }
        
        dest.writeByte(BLOCK_END);
    }
    
    /**
     * Android uses this factory to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<BindInfo> CREATOR = new BindInfoCreator(); 
    
    private static final byte BLOCK_STRING = 1;
    private static final byte BLOCK_PAIRS = 2;
    private static final byte BLOCK_END = -1;
    
    private static class BindInfoCreator implements Parcelable.Creator<BindInfo> {

        @Override
        public BindInfo createFromParcel(Parcel source) {
            return new BindInfo(source);
        }

        @Override
        public BindInfo[] newArray(int size) {
            return new BindInfo[size];
        }
    }
}
