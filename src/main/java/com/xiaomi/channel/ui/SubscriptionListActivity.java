/*
 * Lists subscriptions in a ListView with a load-more footer, backed by SubscriptionListAdapter and
 * loaded by SubscriptionLoadTask through AsyncTaskUtils. onCreate builds an HTTP image loader over
 * an avatar image cache and wires up the footer, the back button and the scroll listener. onResume
 * resets the fling state and requests a load. The loaded and needsRefresh flags decide whether a
 * load task starts or the list is simply shown.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.image.HttpImageLoader;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel_mface.R;

public class SubscriptionListActivity extends Activity {
    ListView listView = null;
    View emptyView = null;
    SubscriptionListAdapter adapter = new SubscriptionListAdapter(SubscriptionListActivity.this);
    boolean loaded = false;
    boolean needsRefresh = true;
    View footerView = null;
    MlFlingUtils flingUtils = new MlFlingUtils();
    HttpImageLoader imageFetcher = null;
    private ImageCache imageCache = null;
    Drawable defaultBoyAvatar  = null;
    Drawable defaultGirlAvatar = null;
    
    /**
     * Once loaded is true, only the visibility is switched and no task starts. A resume forces
     * needsRefresh, so every onResume before loaded becomes true starts a new task. With resume
     * false, a task starts only if needsRefresh is still set.
     */
    protected void loadSubscriptions(Boolean resume) {
        if(this.loaded) {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        } else {
            if(resume) {
                this.needsRefresh = true;
            }

            if(this.needsRefresh) {
                AsyncTaskUtils.executeTask(new SubscriptionLoadTask(this,resume), new Void[0]);
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.subscription_list);
        defaultBoyAvatar    =  getResources().getDrawable(R.drawable.ic_contact_list_picture_boy);
        defaultGirlAvatar   =  getResources().getDrawable(R.drawable.ic_contact_list_picture_girl);
        // 2 * 1024 * 1024 is 2097152, the size value given to the cache config named avatar.
        imageCache=  ImageLoaderFactory.createImageCache(this ,new ImageCacheConfig("avatar",2 * 1024 * 1024));
        imageFetcher = new HttpImageLoader(this);
        imageFetcher.setImageCache(imageCache);
        imageFetcher.setLoadingBitmap((Bitmap)null);
        // The fling flag and its image cache are reset both here and on every resume.
        this.flingUtils.flinging = false;
        this.flingUtils.imageCache.clear();
        this.emptyView = this.findViewById(R.id.empty_view);
        this.listView = (ListView)this.findViewById(R.id.buddy_list);
        this.listView.setDividerHeight(0);
        this.footerView = this.getLayoutInflater().inflate(R.layout.subscription_list_footer_item, (ViewGroup)null);
        // The footer is added before setAdapter, which older ListView versions require.
        this.listView.addFooterView(this.footerView);
        this.footerView.setOnClickListener(new LoadMoreClickListener(this));
        this.listView.setAdapter(this.adapter);
        this.findViewById(R.id.titlebar_left_btn).setOnClickListener(new FinishClickListener(this));
        this.listView.setOnScrollListener(new SubscriptionScrollListener(this));
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.flingUtils.flinging = false;
        this.flingUtils.imageCache.clear();    
        this.loadSubscriptions(true);
    }

}
