/*
 * Shows a person's avatars full screen in a swipeable navigator, with top and bottom bars that the
 * menu and the navigator toggle. loadItems builds one HDAvatarDataItem and one HDAvatarView for
 * each URL. It takes URLs from the url_list extra when that list is non-empty, and otherwise from
 * the buddy's names unless the avatar is hidden. Each item shows a cached preview at once, scaled
 * up when it is smaller than the screen, then starts a HiResImageTask for the larger image. The
 * save button copies a file into SAVE_DIR under a unique name.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.ImageViewer.IModeSwitchable;
import com.xiaomi.channel.common.controls.ImageViewer.ImageNavigatorView;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import android.content.Context;
import android.graphics.drawable.Drawable;
import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import com.xiaomi.channel.common.controls.ImageViewer.BaseMeta;
import com.xiaomi.channel.common.controls.ImageViewer.BitmapMeta;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

public class HDAvatarViewActivity extends Activity implements IModeSwitchable {

    /**
     * The two modes are 0 and 1, so toggleMode flips them with 1 - mode.
     */
    private static final int MODE_HIDE_CONTROLS = 0;

    private static final int MODE_SHOW_CONTROLS = 1;

    private static final String TMP_SUFFIX = ".tmp";

    private int mode;

    private View topBar;

    private TextView titleView;

    private View bottomBar;

    private BuddyEntryDetail buddyDetail;

    private ImageNavigatorView navigator;

    // Gallery控件包含多个View，通过setSelection设置要显示的View。本对象表示被选中的View的position。
    int currentIndex;

    public static final String EXTRA_AVATAR_INDEX = "avatar_index";

    public static final String EXTRA_BED = "bed";

    public static final String EXTRA_URL_LIST = "url_list";

    public static final String JPG_SUFFIX = ".jpg";

    /**
     * Computed once, when the class initializes.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "miliao" + File.separator + "saved";

    /**
     * Filled in onCreate before loadItems, because loadImage compares cached bitmaps against these
     * screen sizes.
     */
    final DisplayMetrics metrics = new DisplayMetrics();

    HDAvatarDataItem[] items = null;

    private int itemCount = 0;

    /**
     * Any value other than the two modes throws before mode is stored.
     */
    private void setMode(int mode) {
        switch (mode) {
            case MODE_HIDE_CONTROLS:
                topBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                break;
            case MODE_SHOW_CONTROLS:
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                break;
            default:
                throw new IllegalArgumentException("the mode is invalid " + mode);
        }
        this.mode = mode;
    }

    /**
     * Builds the display name, a space, the total count, a hyphen and the 1-based position; with
     * three avatars and currentIndex 0 the suffix is "3-1".
     */
    final void updateTitle() {
        int total = itemCount;
        int current = currentIndex + 1;
        String title = buddyDetail.entry.getDisplayName() + " " + total + "-" + current;
        MyLog.debug(title);
        SmileyParser.setSmileyText(titleView, title);
    }

    private void setupNavigator() {
        navigator = (ImageNavigatorView) findViewById(IdRes.image_navigator);
        navigator.setAdapter(new NavigatorAdapter(this, this));
        navigator.setSelection(currentIndex);
        navigator.setModeSwitchable(this);
        navigator.setOnItemSelectedListener(new AvatarSelectListener(this));
    }

    /**
     * Returns false when there is no intent, or when the avatar is hidden and no non-empty URL
     * list was passed. The index extra must be present, and buddyDetail must be set whenever the
     * URL list is absent or empty.
     */
    private boolean loadItems() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra(EXTRA_AVATAR_INDEX, -1);
            CommonUtils.assertTrue(currentIndex != -1);
            buddyDetail = (BuddyEntryDetail) intent.getParcelableExtra(EXTRA_BED);
            if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_URL_LIST)) {
                List<String> urlList = intent.getStringArrayListExtra(EXTRA_URL_LIST);
                if (urlList != null && urlList.size() > 0) {
                    itemCount = urlList.size();
                    items = new HDAvatarDataItem[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new HDAvatarDataItem(this);
                        items[i].url = urlList.get(i);
                        items[i].view = new HDAvatarView(this, this);
                        // -1 is MATCH_PARENT, so each view fills the navigator.
                        items[i].view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                        // Linked before loadImage, which sets the view's meta and preview.
                        items[i].view.dataItem = items[i];
                        // Every item starts loading as soon as the activity opens, not when it is
                        // first shown.
                        items[i].loadImage();
                    }
                    return true;
                }
            }
            if (!buddyDetail.entry.isAvatarHidden()) {
                itemCount = buddyDetail.getNames().size();
                items = new HDAvatarDataItem[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    items[i] = new HDAvatarDataItem(this);
                    items[i].url = (String) buddyDetail.getNames().get(i);
                    items[i].view = new HDAvatarView(this, this);
                    items[i].view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                    items[i].view.dataItem = items[i];
                    items[i].loadImage();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The save button shows once the item's loaded flag is set, which happens when its download
     * starts in downloadToCache.
     */
    protected void updateSaveButton() {
        HDAvatarDataItem item = items[currentIndex];
        View saveButton = findViewById(IdRes.save_layout);
        if (item.loaded) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates SAVE_DIR when needed and asks getUniqueFilePath for a path for destName in it.
     * Returns false on an IOException from the copy or the scan.
     */
    protected boolean saveToSdcard(String sourcePath, String destName) {
        File dir = new File(SAVE_DIR);
        if (!dir.isDirectory() || !dir.exists()) {
            dir.mkdirs();
        }
        String newPath = CommonUtils.getUniqueFilePath(dir, destName);
        try {
            CommonUtils.copyFile(new File(sourcePath), new File(newPath));
            CommonUtils.scanMediaFile(this, newPath);
            return true;
        } catch (IOException e) {
            MyLog.warn("save to sd dir fail");
            return false;
        }
    }

    @Override
    public void toggleMode() {
       setMode(1 - mode); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.hd_avatar_view);
        topBar = findViewById(IdRes.top_bar);
        findViewById(IdRes.close_button).setOnClickListener(new HDAvatarCloseActivityClickListener(this));
        findViewById(IdRes.save_button).setOnClickListener(new SaveAvatarListener(this));
        // The bottom bar is the view with the title_bar id.
        bottomBar = findViewById(IdRes.title_bar);
        titleView = (TextView) findViewById(IdRes.title_text);
        // On failure the activity only shows a toast and finishes, so setMode and setupNavigator
        // never run.
        if (!loadItems()) {
            Toast.makeText(HDAvatarViewActivity.this, ResourceIds.avatar_load_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setMode(MODE_SHOW_CONTROLS);
            setupNavigator();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Opening the menu toggles the bars once and closing it toggles them back, so the two
        // calls cancel out.
        toggleMode();
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleMode();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The zoomable view of one avatar in HDAvatarViewActivity; it shows a preview until a larger
     * image of the same avatar arrives.
     */
    public static class HDAvatarView extends MultiTouchView {
        public HDAvatarDataItem dataItem;
        final HDAvatarViewActivity activity;

        public HDAvatarView(Context context, HDAvatarViewActivity activity) {
            super(context);
            this.activity = activity;
        }

        /**
         * Shows drawable unless a wider image is already shown.
         */
        public void setPreview(Drawable drawable) {
            setDrawableIfLarger(drawable);
        }

        /**
         * Loads the image of the current meta again.
         */
        public void refresh() {
            loadRawData();
        }
    }

    /**
     * Holds one avatar's URL, its view, a loaded flag and the preview bitmap from the cache.
     * loadImage must run after view is set.
     */
    public static class HDAvatarDataItem {

        public String url;

        public HDAvatarView view;

        public boolean loaded;

        public Bitmap bitmap;

        final HDAvatarViewActivity activity;

        protected HDAvatarDataItem(final HDAvatarViewActivity activity) {
            this.activity = activity;
            url = "";
            view = null;
            loaded = false;
            bitmap = null;
        }

        /**
         * Looks up the cached bitmap for the avatar name of url. When it is smaller than the
         * screen in both width and height, it is scaled to a square of screen width: a 200x200
         * bitmap on a 720x1280 screen becomes 720x720. On OutOfMemoryError the unscaled bitmap is
         * kept. The meta is set even when no bitmap was cached, but a preview is set only for a
         * non-null bitmap. The download always follows.
         */
        public void loadImage() {
            String filename = PhotoNameUtil.getAvatarName(url);
            bitmap = com.loopj.android.image.WebImageCache.getInstance().get(filename, null, activity);
            if (bitmap != null
                && (bitmap.getWidth() < activity.metrics.widthPixels && (bitmap.getHeight() < activity.metrics.heightPixels))) {
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, activity.metrics.widthPixels, activity.metrics.widthPixels, true);
                } catch (OutOfMemoryError e) {
                    MyLog.error("OOM in requestImage ", e);
                }
            }
            view.setMeta(new BitmapMeta(bitmap), null);

            if (bitmap != null) {
                view.setPreview(new BitmapDrawable(activity.getResources(), bitmap));
            }
            downloadToCache();
        }

        /**
         * Checks for a regular file at the local path of the avatar name of url; an empty url
         * gives false.
         */
        protected boolean hasFullImage() {
            if (!TextUtils.isEmpty(url)) {
                String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getAvatarName(url));
                File f = new File(path);
                return f.exists() && !f.isDirectory();
            } else {
                return false;
            }
        }

        /**
         * Checks the local file for the HD avatar name by decoding it at 30x30. A file that fails
         * to decode is deleted and reported as missing, and the test bitmap is recycled at once.
         */
        protected boolean hasThumbnail() {
            if (!TextUtils.isEmpty(url)) {
                String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getHdAvatarName(url));
                File f = new File(path);
                if (f.exists() && !f.isDirectory()) {
                    Bitmap thumb = CommonUtils.decodeScaledBitmap(path, 30, 30);
                    if (thumb != null) {
                        thumb.recycle();
                        return true;
                    } else {
                        f.delete();
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Points the view at the local file for the avatar name as a JPEG and reloads it; nothing
         * happens without a url or a view.
         */
        protected void showPlaceholder() {
            if (!TextUtils.isEmpty(url) && view != null) {
                String path = PhotoNameUtil.getLocalPath(PhotoNameUtil.getAvatarName(url));
                view.setMeta(new BaseMeta(path, "image/jpeg"), null);
                view.refresh();
            }
        }

        /**
         * Targets the local path of the HD avatar name, with a sibling file ending in TMP_SUFFIX
         * that is deleted first. loaded is set before the task starts, so updateSaveButton shows
         * the save button while the download is still running.
         */
        protected void downloadToCache() {
            if (!TextUtils.isEmpty(url) && view != null) {
                String filename = PhotoNameUtil.getHdAvatarName(url);
                String path = PhotoNameUtil.getLocalPath(filename);
                File f = new File(path);
                File tmp = new File(path + ".tmp");
                tmp.delete();
                loaded = true;
                new HiResImageTask(this, f, tmp, filename).execute();
            }
        }
    }
}
