/*
 * Lists the friends the signed-in user shares with another user, loaded page by page from a web
 * endpoint. setupViews reads the other user's id from the intent, binds an adapter to the friend
 * list held in state and starts a pull-down refresh through CommonFriendRefreshListener. onScroll
 * records whether the last row is visible; when scrolling stops there with no load running,
 * onScrollStateChanged sets loading and starts CommonFriendsLoadTask. fetchFriendPage performs
 * network I/O and blocks until the response arrives.
 */
package com.xiaomi.channel.common.namecard;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendActivity extends ListActivity implements AbsListView.OnScrollListener {

	/**
	 * Rows asked for per request; page 2 sends start 40 and count 20.
	 */
	private static final int PAGE_SIZE = 20;
    private static final int START_INDEX = 0;
	public static final String EXTRA_STRANGER_ID = "stranger_id";
	
	/** Controls */
	TitleBarCommon titleBar;
	private PullDownRefreshListView listView;
	CommonFriendNameCardAdapter adapter;
	View footerView;
	
	/** Fields */
	private String strangerId;

	/**
	 * Zero-based page index, turned into the start offset by fetchFriendPage.
	 */
	int page = 0;
	/**
	 * True while a page load is running, checked so a stopped scroll does not start a second load.
	 */
	boolean loading = false;
	/**
	 * Written by onScroll when the last row is in view, read by onScrollStateChanged.
	 */
	private boolean atBottom;
	
	final FriendListPage state = new FriendListPage();

	/** Initialize controls */
	private void setupViews() {
		titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
		titleBar.setLeftIconClickListener(new FinishClickListener(this));
		
		Intent intent = getIntent();
		strangerId = intent.getStringExtra(EXTRA_STRANGER_ID);
		
		// The title starts with a count of 0 formatted into the title string.
		titleBar.setNameText(getString(ResourceIds.common_friend_title, 0));
		
		// The adapter reads its rows straight from the list held in state.friends.
		adapter = new CommonFriendNameCardAdapter(this, state.friends);

		listView = (PullDownRefreshListView) getListView();
		footerView = createFooterView();

		// The footer is added before setAdapter, since older Android versions reject addFooterView
		// after an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setRefreshListener(new CommonFriendRefreshListener(this));
		listView.startRefresh();
	}
	
	/** Load a page of common friends */
	final JSONObject fetchFriendPage() {
        XiaoMiJID jid = XiaoMiJID.getInstance(this);
        String uuid = jid.getUserId();
        
        JSONObject result = null;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", uuid));
        // Only the node part of the stranger's id, as extracted by JIDUtils, is sent.
        params.add(new BasicNameValuePair("strangerId", JIDUtils.getNode(strangerId)));
        params.add(new BasicNameValuePair("start", String.valueOf(page * PAGE_SIZE)));
        params.add(new BasicNameValuePair("count", String.valueOf(PAGE_SIZE)));

        // The user's own id fills the placeholder in the endpoint URL and is also sent as the uuid
        // parameter.
        String url = String.format(NetworkEndpoints.friendsMutualUrl, uuid);
        try {
            String json = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, this);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonResult = new JSONObject(json);
                String status = jsonResult.getString("S");
                // Returns the R object only when status S equals ok in any letter case; an empty
                // body, another status, a missing S, an I/O error or malformed JSON all yield
                // null.
                if (status.equalsIgnoreCase("ok")) {
                    result = jsonResult.getJSONObject("R");
                }
            }
        } catch (IOException e) {
            MyLog.error("CommonFriendActivity load people error");
        } catch (JSONException e) {
            MyLog.error("CommonFriendActivity json exception");
        }
        return result;
	}
	
	/** Create the list footer view */
	private View createFooterView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(LayoutIds.common_friend_footer, null);
        return footerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.common_friend_activity);
		setupViews();
	}

	/** Remember whether the end of the list is visible */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 10 items and rows 5 to 9 visible, 5 + 5 >= 10 marks the bottom.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only once scrolling has settled at the bottom and no load is running.
        if (!loading && atBottom && scrollState == SCROLL_STATE_IDLE) {
            loading = true;
            AsyncTaskUtils.executeTask(new CommonFriendsLoadTask(
                    this, state, getApplicationContext()), new Void[0]);
        }
        // Every scroll state change is also forwarded to the adapter.
        adapter.onScrollStateChanged(view, scrollState);
    }
}
