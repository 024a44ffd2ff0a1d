/*
 * Shows one tab's background images full screen in a ViewPager, starting at the index it is given.
 * The tab number picks which of BackgroundSelectActivity's static lists is paged, so those lists
 * must already be filled when this screen opens. The pager, the listeners and
 * PreviewBitmapLruCache share this activity's state: the list, the bitmap cache, the in-flight
 * path and url sets and the buttons. Leaving with back deletes the files of items that are not
 * marked downloaded, except the one in use.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages through the backgrounds of one tab of BackgroundSelectActivity at full screen. The user
 * can set the shown one as background, delete it, or preview it under a mock-up of the screen it
 * is for. Images fetched only for the preview are deleted on leaving.
 */
public class PreviewBackgroundActivity extends FragmentActivity {
    public static final String EXTRA_CURRENT_TAB = "extra_current_tab";
    public static final String EXTRA_CURRENT_INDEX = "extra_current_index";
    public static final String EXTRA_CURRENT_SIZE_TYPE = "extra_current_size_type";
    public static final String EXTRA_CURRENT_BKG_PATH = "extra_current_bkg_path";

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes of bitmaps. PreviewBitmapLruCache counts entries in bytes,
     * not items.
     */
    private static final int MAX_CACHE_BYTES = 3 * 1024 * 1024;
    private static final int ANIMATION_DURATION = 300;

    /** 0 for the local tab, 1 for the online one */
    int currentTab;
    /**
     * Defaults to BackgroundSelectActivity.SIZE_TYPE_WH when the intent carries none.
     */
    int sizeType;
    /** Path of the background in use */
    String bkgPath;
    /**
     * The same list object as in BackgroundSelectActivity, not a copy, so changes made there are
     * seen here and the other way round.
     */
    List<BackgroundSelectActivity.BkgImgObj> imageList;
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    ViewPager viewPager;
    View setButton;
    private View deleteButton;
    private View controlsPanel;
    ImageView topToggleButton;
    View bottomPanel;
    ImageView previewOverlay;
    /** The shown background under the mock-up in the bottom panel */
    ImageView previewImage;
    Animation showAnimation;
    Animation hideAnimation;
    /** Local files being decoded */
    final Set<String> loadingPaths = new HashSet<String>();
    /** Urls being downloaded */
    final Set<String> downloadingUrls = new HashSet<String>();
    private LruCache<String, Bitmap> bitmapCache;
    /** True while the mock-up preview hides the controls */
    private boolean previewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills displayMetrics with the screen size before any page is made.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        currentTab = getIntent().getIntExtra(EXTRA_CURRENT_TAB, 0);
        int index = getIntent().getIntExtra(EXTRA_CURRENT_INDEX, 0);
        sizeType = getIntent().getIntExtra(EXTRA_CURRENT_SIZE_TYPE, BackgroundSelectActivity.SIZE_TYPE_WH);
        bkgPath = getIntent().getStringExtra(EXTRA_CURRENT_BKG_PATH);
        // Any tab value other than 0 pages pagedItems.
        imageList = currentTab == 0 ? BackgroundSelectActivity.backgroundItems : BackgroundSelectActivity.pagedItems;
        bitmapCache = new PreviewBitmapLruCache(this, MAX_CACHE_BYTES);

        setContentView(LayoutIds.preview_background);
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(ANIMATION_DURATION);
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(ANIMATION_DURATION);

        controlsPanel = findViewById(IdRes.preview_controls);
        setButton = findViewById(IdRes.set_button);
        setButton.setOnClickListener(new ConfirmBackgroundListener(this));
        deleteButton = findViewById(IdRes.delete_button);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        findViewById(IdRes.close_button).setOnClickListener(new CloseClickListener(this));
        findViewById(IdRes.preview_button).setOnClickListener(new ShowPreviewClickListener(this));
        topToggleButton = (ImageView) findViewById(IdRes.top_toggle_button);
        topToggleButton.setOnClickListener(new HidePreviewTopListener(this));
        bottomPanel = findViewById(IdRes.bottom_panel);
        bottomPanel.setOnClickListener(new HidePreviewBottomListener(this));
        previewOverlay = (ImageView) bottomPanel.findViewById(IdRes.preview_overlay);
        previewImage = (ImageView) bottomPanel.findViewById(IdRes.preview_image);

        viewPager = (ViewPager) findViewById(IdRes.preview_pager);
        // The adapter is told the list size now. It sees a change in the list's length only if
        // told again.
        viewPager.setAdapter(new BackgroundPagerAdapter(this, getSupportFragmentManager(), imageList.size()));
        viewPager.setOnPageChangeListener(new PreviewPageChangeListener(this));
        // An index outside the list is ignored and the pager stays on its first page.
        if (index >= 0 && index < imageList.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Returns null when path is not cached or its bitmap was evicted, so callers must be ready to
     * load it again.
     */
    public Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }

    void cacheBitmap(String path, Bitmap bitmap) {
        bitmapCache.put(path, bitmap);
    }

    /**
     * Lets the buttons act on the shown image only once it is loaded.
     */
    void setControlsEnabled(boolean enabled) {
        setButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Enters or leaves the mock-up preview: the controls hide while it shows.
     */
    void switchMode() {
        // Each call flips the mode, so the show and hide listeners must alternate calls to keep
        // the panel in step.
        previewMode = !previewMode;
        controlsPanel.setVisibility(previewMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Deletes the files that were downloaded only to be previewed, those not marked downloaded.
     */
    void deleteUnselectedFiles() {
        for (BackgroundSelectActivity.BkgImgObj item : imageList) {
            String path = item.getLocalPath();
            // The background in use is kept even when not marked downloaded, so the screen it is
            // set on does not lose its image.
            if (!item.downloaded && path != null && !path.equals(bkgPath)) {
                new File(path).delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Files are deleted before super closes the screen, while imageList still reflects what
        // was previewed.
        deleteUnselectedFiles();
        super.onBackPressed();
    }
}
