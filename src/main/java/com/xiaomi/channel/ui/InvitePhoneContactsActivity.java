/*
 * Shows the device's phone contacts, deduplicated, so they can be invited one at a time by SMS
 * through a server endpoint. Each resume switches the screen to its loading state and starts
 * InvitePhoneContactsLoadTask with this activity. queryPhoneContacts supplies the cursor, and
 * setState toggles the loading, list and empty views. postInvite performs one blocking HTTP
 * request per number and returns whether the server reported success. The adapter, scroll listener
 * and item click listener all receive this activity and work on its package-visible fields.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitePhoneContactsActivity extends Activity {

    Cursor contactCursor = null;

    ListView listView = null;

    private View loadingView = null;

    private View emptyView = null;

    private TextView emptyText = null;

    private TitleBarCommon titleBar = null;

    private HttpImageLoader imageLoader = null;

    private ImageCache imageCache = null;

    Boolean sending = Boolean.valueOf(false);

    final PhoneContactsAdapter contactAdapter = new PhoneContactsAdapter(this);

    /**
     * Returns phone rows that have both a number and a display name, sorted by name with localized
     * collation and passed through UniqueListCursor to drop duplicates.
     */
    final Cursor queryPhoneContacts() {
        Uri uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "phones");
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        StringBuilder sb = new StringBuilder();
        sb.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(" NOT NULL ").append(" AND ")
                .append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME).append(" NOT NULL ");
        String defaultOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED";
        Cursor cursor = getContentResolver().query(uri, projection, sb.toString(), null, defaultOrder);
        cursor = new RecipientsListActivity.UniqueListCursor(cursor);
        return cursor;
    }

    /**
     * Each state makes exactly one of the loading, list and empty views visible.
     */
    void setState(PhoneContactsState state) {
        switch (state) {
            case E_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case E_LOADED:
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case E_EMPTY:
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Posts the own account's node as uuid, together with bizkey and the phone number, to the
     * score SMS URL formatted with that node. The call blocks on network I/O. Any I/O or JSON
     * error, an empty response, a missing "description" or a non-empty description makes it return
     * false.
     */
    boolean postInvite(String number) {
        boolean success = true;
        String selfJid = XiaoMiJID.getBareJidFor(this);
        String bizkey = "YOUR_BIZKEY";
        String name = JIDUtils.getNode(selfJid);
        String url = String.format(NetworkEndpoints.scoreSmsUrl, name);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", name));
        params.add(new BasicNameValuePair("bizkey", bizkey));
        params.add(new BasicNameValuePair("phone", number));
        try {
            String response = HttpRequestHelper.postWithApiHosts(this, url, params);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                String errDesc = jsonObject.getString("description");
                // Only an empty description counts as success. Otherwise the server's code is
                // logged.
                if ("".equalsIgnoreCase(errDesc)) {
                    MyLog.info("Invited success");
                } else {
                    MyLog.d("code " + jsonObject.optInt("code"));
                    success  = false;
                }
            } else {
                success = false;
            }
        } catch (IOException e) {
            MyLog.error("RecipientsListActivity.postMiliBySms()", e);
            success = false;
        } catch (JSONException e) {
            MyLog.error("RecipientsListActivity.postMiliBySms()", e);
            success = false;
        }
        return success;
    }
    
    private void loadContacts() {
        setState(PhoneContactsState.E_LOADING);
        AsyncTaskUtils.execute(new InvitePhoneContactsLoadTask(this));
    }

    private void addHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.sns_invite_friends_header, null);
        listView.addHeaderView(view, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_invite_friends_activity);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // The avatar cache is configured with 2097152 bytes, which is 2 MB.
        imageCache = ImageLoaderFactory.createImageCache(this, new ImageCacheConfig("avatar", 2097152));
        imageLoader = new HttpImageLoader(this);
        this.imageLoader.setImageCache(imageCache);
        this.imageLoader.setLoadingBitmap((Bitmap) null);
        titleBar = (TitleBarCommon) findViewById(R.id.title_bar);
        titleBar.setNameTextResource(R.string.invite_friend_act_phone);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_view_text);
        emptyText.setText(getString(R.string.no_phone_friends));
        listView = (ListView)findViewById(R.id.sns_contacts_list);
        // The header is added before setAdapter, which older ListView versions require for headers
        // to be shown.
        addHeaderView();
        listView.setDividerHeight(0);
        listView.setAdapter(contactAdapter);
        listView.setOnScrollListener(new InvitePhoneContactsScrollListener(this));
        listView.setOnItemClickListener(new InvitePhoneContactsItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The contacts are reloaded on every resume, so returning to the screen shows the loading
        // state again.
        loadContacts();
    }
}
