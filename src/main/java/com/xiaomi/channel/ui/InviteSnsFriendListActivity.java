/*
 * Lists the user's friends on the social network named by the SNS_TYPE extra so they can be
 * invited. Each resume shows the loading view and starts InviteSnsLoadTask, which is given this
 * activity. The package-visible friend arrays, adapter, image loader, fling helper and default
 * avatar are shared with the adapter, the scroll and item listeners and the task. The title bar's
 * settings icon opens its own listener, and a cancelled result for
 * SnsSettingsActivity.defaultFlags closes this screen.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.sns.SnsSettingsActivity;
import com.xiaomi.channel.common.sns.SnsUtils;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel_mface.R;

public class InviteSnsFriendListActivity extends Activity {
    /**
     * Never null: it falls back to "" when the extra is missing.
     */
    String snsType = "";

    /**
     * The three friend arrays start empty rather than null, so readers can index and measure them
     * before the first load completes.
     */
    SnsBinding[] allFriends = new SnsBinding[0];

    SnsBinding[] filteredFriends = new SnsBinding[0];

    SnsBinding[] loadedFriends = new SnsBinding[0];

    ListView listView = null;

    private View emptyView = null;

    private View loadingView = null;

    private TextView emptyText = null;

    final MlFlingUtils flingUtils = new MlFlingUtils();

    HttpImageLoader imageLoader = null;

    private ImageCache imageCache = null;

    Drawable defaultAvatar = null;

    private TitleBarCommon titleBar = null;

    final InviteSnsFriendListAdapter adapter = new InviteSnsFriendListAdapter(this);

    final void loadFriends() {
        setLoadState(LoadState.E_LOADING);
        AsyncTaskUtils.execute(new InviteSnsLoadTask(this));
    }

    /**
     * Each state makes exactly one of the list, empty and loading views visible.
     */
    final void setLoadState(LoadState state) {
        switch (state) {
            case E_LOADING:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case E_EMPTY:
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            case E_LOADED:
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setupViews() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the settings screen with that request code also leaves this list.
        if (resultCode == RESULT_CANCELED && requestCode == SnsSettingsActivity.defaultFlags) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_invite_friends_activity);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        defaultAvatar = getResources().getDrawable(R.drawable.ic_contact_list_picture_boy);
        imageCache = ImageLoaderFactory.createImageCache(this, new ImageCacheConfig("avatar",
                2097152));
        imageLoader = new HttpImageLoader(this);
        imageLoader.setImageCache(imageCache);
        imageLoader.setLoadingBitmap((Bitmap) null);

        // The fling flag and its bitmap cache are reset before the list and its scroll listener
        // are attached.
        flingUtils.flinging = false;
        flingUtils.imageCache.clear();

        Intent intent = getIntent();
        String type = intent.getStringExtra("SNS_TYPE");
        snsType = type == null ? "" : type;
        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_view_text);
        // The empty-state message names the network, using the title resource that
        // SnsUtils.titleIds maps from snsType.
        emptyText.setText(getString(R.string.no_sns_friends, getString(SnsUtils.titleIds.get(snsType))));
        listView = (ListView)findViewById(R.id.sns_contacts_list);
        setupViews();
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading);
        titleBar = (TitleBarCommon) findViewById(R.id.title_bar);
        // Title
        if ("RE".equalsIgnoreCase(snsType)) {
            titleBar.setNameTextResource(R.string.invite_friend_act_renren);
        } else if ("SINA_WEIBO_MIBA".equalsIgnoreCase(snsType) ||
                "SINA_WEIBO".equalsIgnoreCase(snsType)) {
            titleBar.setNameTextResource(R.string.invite_friend_act_sina);
        }
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.setting_grey), new InviteSnsSettingsClickListener(
                this));
        listView.setOnScrollListener(new InviteSnsScrollListener(this));
        listView.setOnItemClickListener(new InviteSnsItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Friends are reloaded on every resume, so the list passes through the loading state each
        // time.
        loadFriends();
    }
}
