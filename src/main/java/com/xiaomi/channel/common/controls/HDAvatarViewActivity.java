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

/**
 * Full-screen gallery of a buddy's avatars with a title bar, save button and tap-to-toggle
 * controls.
 */
public class HDAvatarViewActivity extends Activity implements IModeSwitchable {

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

    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "miliao" + File.separator + "saved";

    final DisplayMetrics metrics = new DisplayMetrics();

    HDAvatarViewActivity$HDAvatarDataItem[] items = null;

    private int itemCount = 0;

    /**
     * Only MODE_HIDE_CONTROLS and MODE_SHOW_CONTROLS are allowed; anything else throws before mode
     * changes.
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
     * The title reads "name total-current" with a 1-based position. For 5 items at index 1 it ends
     * in "5-2".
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
     * An EXTRA_URL_LIST with entries takes precedence. Otherwise the buddy's names are used unless
     * the avatar is hidden. Returns false when there is nothing to show.
     */
    private boolean loadItems() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra(EXTRA_AVATAR_INDEX, -1);
            // The caller must always pass EXTRA_AVATAR_INDEX.
            CommonUtils.assertTrue(currentIndex != -1);
            buddyDetail = (BuddyEntryDetail) intent.getParcelableExtra(EXTRA_BED);
            if (intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_URL_LIST)) {
                List<String> urlList = intent.getStringArrayListExtra(EXTRA_URL_LIST);
                if (urlList != null && urlList.size() > 0) {
                    itemCount = urlList.size();
                    items = new HDAvatarViewActivity$HDAvatarDataItem[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        items[i] = new HDAvatarViewActivity$HDAvatarDataItem(this);
                        items[i].url = urlList.get(i);
                        items[i].view = new HDAvatarViewActivity$HDAvatarView(this, this);
                        items[i].view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                        // The view and the data item point at each other, and loadImage needs the
                        // view set before it runs.
                        items[i].view.dataItem = items[i];
                        items[i].loadImage();
                    }
                    return true;
                }
            }
            if (!buddyDetail.entry.isAvatarHidden()) {
                itemCount = buddyDetail.getNames().size();
                items = new HDAvatarViewActivity$HDAvatarDataItem[itemCount];
                for (int i = 0; i < itemCount; i++) {
                    items[i] = new HDAvatarViewActivity$HDAvatarDataItem(this);
                    items[i].url = (String) buddyDetail.getNames().get(i);
                    items[i].view = new HDAvatarViewActivity$HDAvatarView(this, this);
                    items[i].view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                    items[i].view.dataItem = items[i];
                    items[i].loadImage();
                }
                return true;
            }
        }
        return false;
    }

    protected void updateSaveButton() {
        // currentIndex must be within items.
        HDAvatarViewActivity$HDAvatarDataItem item = items[currentIndex];
        View saveButton = findViewById(IdRes.save_layout);
        if (item.loaded) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    protected boolean saveToSdcard(String sourcePath, String destName) {
        File dir = new File(SAVE_DIR);
        // mkdirs creates any missing parent directories. If it fails, the copy below throws and
        // the method returns false.
        if (!dir.isDirectory() || !dir.exists()) {
            dir.mkdirs();
        }
        // Takes a unique name so an earlier saved file is not overwritten.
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
       // Flips between 0 and 1, which is why only two modes exist.
       setMode(1 - mode); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.hd_avatar_view);
        topBar = findViewById(IdRes.top_bar);
        findViewById(IdRes.close_button).setOnClickListener(new HDAvatarCloseActivityClickListener(this));
        findViewById(IdRes.save_button).setOnClickListener(new SaveAvatarListener(this));
        bottomBar = findViewById(IdRes.title_bar);
        titleView = (TextView) findViewById(IdRes.title_text);
        // The activity closes with a toast when there are no avatars to show.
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
        toggleMode();
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleMode();
        return super.onPrepareOptionsMenu(menu);
    }
}
