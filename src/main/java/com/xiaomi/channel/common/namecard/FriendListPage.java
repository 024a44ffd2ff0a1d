/*
 * One page of a friend list, read from a JSON response: the total count, an end flag, a paging
 * cursor and the friend entries. The no-argument form starts an empty page that later pages are
 * appended to.
 */
package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListPage {
    public String cursor;
    public boolean hasEnd;
    public List<FriendInfo> friends;
    public int total;

    public FriendListPage() {
        hasEnd = false;
        friends = new ArrayList();
    }

    public FriendListPage(JSONObject jsonobject) {
        hasEnd = false;
        friends = new ArrayList();
        // A null response leaves total at 0, hasEnd false and the list empty.
        if (null != jsonobject)
        {
            total = jsonobject.optInt("total");
            hasEnd = jsonobject.optBoolean("end");
            // One bad entry stops parsing. With three entries where the second lacks "username",
            // only the first is kept, and total and hasEnd have already been read.
            try
            {
                JSONArray jsonarray = jsonobject.getJSONArray("friends");
                int i = jsonarray.length();
                for (int j = 0; j < i; j++)
                {
                    JSONObject friendJson = jsonarray.getJSONObject(j);
                    FriendInfo friendinfo = new FriendInfo(friendJson);
                    friends.add(friendinfo);
                }

            }
            catch (JSONException jsonexception)
            {
                MyLog.error("commonFrendActivity json exception");
            }
        }
    }
}
