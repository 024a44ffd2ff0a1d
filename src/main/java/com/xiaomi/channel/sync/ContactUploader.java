/*
 * Uploads the user's phone and email contact hashes in batches, skipping hashes already recorded
 * by UploadedContactsContentProvider. uploadAllContacts checks for an account and the match
 * preference. The phone and email entry points gather hashes from ContactCache and pass them to
 * uploadContacts, which filters them, splits them and sends each batch through uploadBatch. A
 * batch is marked uploaded only when its reply has S equal to OK, and resetUploaded clears that
 * record so the next run sends everything again.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.UploadedContactsContentProvider;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUploader {
    public static final String TYPE_EMAIL = "EM";
    public static final String TYPE_PHONE = "PH";
    /**
     * Maximum contacts per request; uploadContacts also uses it as the step for batch bounds.
     */
    private static int BATCH_SIZE = 250;

    /**
     * Posts contacts[startIndex, min(endIndex, length)) as one comma-joined string with the uuid
     * and type, and returns the raw reply. Returns null without a request for empty input or no
     * network, and null after logging an IOException.
     */
    private static String uploadBatch(String uuid, String typeStr, String[] contacts, int startIndex, int endIndex, Context context)
    {
        if (uuid == null)
            throw new IllegalArgumentException("uuid");
        if ((contacts == null) || (contacts.length == 0))
        {
            MyLog.info("No contact to upload. Do nothing");
            return null;
        }
        if (!CommonUtils.isNetworkAvailable(context))
        {
            MyLog.info("放弃上载联系人，现在没有网络");
            return null;
        }
        if ((startIndex >= contacts.length) && (startIndex > endIndex))
        {
            MyLog.info("输入的startIndex越界， 不上载联系人");
            return null;
        }
        ArrayList params = new ArrayList(3);
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("type", typeStr));
        // Clamps the last batch: with 600 contacts and endIndex 750 the join stops at 600, and
        // StringUtils.join excludes the end index.
        int end = contacts.length > endIndex ? endIndex : contacts.length;
        String joined = StringUtils.join(contacts, ",", startIndex, end);
        params.add(new BasicNameValuePair("contacts", joined));
        String url = String.format(NetworkEndpoints.contactUrl, new Object[] { uuid });
        try
        {
            String result = HttpRequestHelper.postWithApiHosts(context, url, params);
            return result;
        }
        catch (IOException e)
        {
            MyLog.error(e);
        }
        return null;
    }

    public static void uploadEmailContacts(Context context)
    {
        List list = ContactCache.getEmailHashes(true);
        if (list.size() == 0)
        {
            MyLog.info("用户没有email联系人，不用上载");
            return;
        }
        MyLog.info(String.format("总共发现%s个email, 开始上载", new Object[] { Integer.valueOf(list.size()) }));
        uploadContacts(context, TYPE_EMAIL, list);
    }

    private static void uploadContacts(Context context, String typeStr, Collection<String> contacts)
    {
        XiaoMiJID jid = XiaoMiAccount.getJid(context);
        if (jid == null)
        {
            MyLog.warn("XiaoMiJID 为空，现在不能上载联系人");
            return;
        }
        if (contacts.size() == 0)
        {
            MyLog.info("联系人信息里面找到0个联系人, 不用上载");
            return;
        }
        // Hashes already in the uploaded record are dropped here, so repeated runs send only new
        // ones.
        HashSet uploaded = UploadedContactsContentProvider.UploadedContacts.getUploaded(context);
        ArrayList pending = new ArrayList();
        Iterator iterator = contacts.iterator();
        while (iterator.hasNext())
        {
            String hash = (String)iterator.next();
            if (!uploaded.contains(hash))
                pending.add(hash);
        }
        String[] pendingArray = new String[pending.size()];
        pending.toArray(pendingArray);
        MyLog.info(String.format("需要上载%s个联系人", new Object[] { Integer.valueOf(pendingArray.length) }));
        if (pendingArray.length == 0)
        {
            MyLog.info("没有联系人需要上载");
            return;
        }
        // Ceiling division: 600 pending gives 599/250+1 = 3 batches covering 0-250, 250-500 and
        // 500-750, and 250 gives exactly 1.
        int i = (pendingArray.length - 1) / BATCH_SIZE + 1;
        for (int j = 0; j < i; j++)
        {
            int start = j * BATCH_SIZE;
            int end = (j + 1) * BATCH_SIZE;
            String response = uploadBatch(jid.getUserId(), typeStr, pendingArray, start, end, context);
            if (!TextUtils.isEmpty(response))
            {
                try
                {
                    // Success needs S equal to OK ignoring case. A null or empty reply, unparsable
                    // JSON or any other status falls through to the error log below without
                    // marking the batch, so those hashes stay pending for a later run while later
                    // batches still go out.
                    if (new JSONObject(response).getString("S").equalsIgnoreCase("OK"))
                    {
                        MyLog.info(String.format("上载在线联系人(第%s批)返回结果正常", new Object[] { Integer.valueOf(j + 1) }));
                        // Receives the unclamped end, for example 750 for the last batch of 600.
                        UploadedContactsContentProvider.UploadedContacts.markUploaded(pendingArray, start, end, context);
                        continue;
                    }
                }
                catch (JSONException e)
                {
                    // a malformed response is logged below as an error
                }
            }
            MyLog.info(String.format("上载在线联系人(第%s批)出现错误。错误返回：%s", new Object[] { Integer.valueOf(j + 1), response }));
        }
    }

    public static void uploadPhoneContacts(Context context)
    {
        ArrayList phoneHashes = ContactCache.getPhoneHashes(true);
        if (phoneHashes.size() == 0)
        {
            MyLog.info("用户没有phone联系人，不用上载");
            return;
        }
        MyLog.info(String.format("总共发现%s个电话号码, 开始上载", new Object[] { Integer.valueOf(phoneHashes.size()) }));
        uploadContacts(context, TYPE_PHONE, phoneHashes);
    }

    public static void uploadAllContacts(Context context)
    {
        if (XiaoMiAccount.getJid(context) == null)
        {
            MyLog.warn("XiaoMiJID 为空，现在不能上载, 下载联系人");
            return;
        }
        // Matching is on unless the pref_match_contacts preference is false; phone hashes are
        // uploaded before email hashes.
        if (MLPreferenceUtils.getBoolean(context, "pref_match_contacts", true))
        {
            uploadPhoneContacts(context);
            uploadEmailContacts(context);
        }
    }

    public static void resetUploaded(Context context)
    {
        UploadedContactsContentProvider.UploadedContacts.clear(context);
    }
}
