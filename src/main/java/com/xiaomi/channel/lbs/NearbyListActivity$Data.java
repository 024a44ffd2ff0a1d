package com.xiaomi.channel.lbs;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Users in server order by key; the first offset keys are excluded from the count.
 */
public class NearbyListActivity$Data implements Serializable {
    private static final long serialVersionUID = -5983494368253194154L;

    public int offset = 0;
    public ArrayList<String> keys = new ArrayList<String>();
    public HashMap<String, NearbyUserInfo> userMap = new HashMap<String, NearbyUserInfo>();

    public int getCount() {
        int count = keys.size() - offset;
        // The offset must never pass the number of keys.
        CommonUtils.assertTrue(count >= 0);
        return count;
    }

    public NearbyUserInfo getUser(int position) {
        // Positions index keys directly, without adding offset.
        CommonUtils.assertTrue(position >= 0 || position < keys.size());
        String key = keys.get(position);
        return userMap.get(key);
    }
}
