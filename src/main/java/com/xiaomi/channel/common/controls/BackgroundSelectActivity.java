/*
 * Lets the user pick a chat background image and keeps the decoded result in shared static
 * bitmaps. Local images are stored on external storage in one directory per size type, WW (square
 * tiles) and WH (tall tiles), and listed in a grid. Further entries are paged in from a server
 * list API as the user scrolls. Static helpers resolve an index or URL to a local file, copy
 * bundled defaults, download files and rebuild the list and title bitmaps, then tell registered
 * listeners. The item lists, listener list, directories and bitmaps are static, so they are shared
 * by every instance and by callers that never open the activity. onCreate must build the cache and
 * adapters before onResume reloads the local list.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.LogConfigRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSelectActivity extends Activity implements AbsListView.OnScrollListener {
    /**
     * Preference key holding the index of the chosen WW background; loadBitmaps reads it only when
     * no explicit path preference is set.
     */
    public static final String PREF_CURR_ME_BACK_ID = "curr_me_back_id";
    public static final String EXTRA_SIZE_TYPE = "extra_background_size_type";
    public static final String EXTRA_CURRENT_USED_PATH = "extra_background_current_used_path";
    public static final int SIZE_TYPE_WW = 1;
    public static final int SIZE_TYPE_WH = 2;
    public static final int SIZE_TYPE_UNKNOWN = 0;
    public static final int SIZE_TYPE_DEFAULT = SIZE_TYPE_WW;
    /**
     * Height-to-width ratio for WH grid tiles; WW tiles are square.
     */
    private static final double ASPECT_RATIO = 1.625;
    /**
     * Index 0 stands for the bundled default image, so the URL lists are only looked up for
     * positions above 0.
     */
    private static final int ZERO_INDEX = 0;
    private static final int ONE_INDEX = 1;
    /**
     * Number of entries asked for per page when more online items are loaded.
     */
    private static final int PAGE_LIMIT = 18;
    /**
     * Upper bound for the in-memory thumbnail cache, 3 MB, applied after the quarter-of-heap
     * calculation.
     */
    private static final int MAX_CACHE_BYTES = 3*1024*1024;
    /**
     * Shared results of loadBitmaps; they stay null until first requested or after clearCache.
     */
    private static Bitmap wallpaperBitmap;
    private static Bitmap titleBitmap;
    public static final String WW_DIR =
            Environment.getExternalStorageDirectory() + "/miliao/background/ww";
    public static final String WH_DIR =
            Environment.getExternalStorageDirectory() + "/miliao/background/wh";
    public static final String THUMBNAIL_DIR =
            Environment.getExternalStorageDirectory() + "/miliao/background/thumbnail";
    /**
     * Fallback files that the bundled raw resources are copied into when a chosen background file
     * is absent.
     */
    public static String DEFAULT_WH_PATH = WH_DIR + "/default_wh.jpg";
    public static String DEFAULT_WW_PATH = WW_DIR + "/default_ww.jpg";
    /**
     * Callbacks told by loadBitmaps about a new background; changes go through listenerLock.
     */
    public static List<OnBackgroundChangeListener> listeners = new ArrayList<OnBackgroundChangeListener>();
    public static Object listenerLock = new Object();
    /**
     * Local items rebuilt from disk on each resume; cleared in onDestroy because the list is
     * static.
     */
    public static List<BkgImgObj> backgroundItems = new ArrayList<BkgImgObj>();
    /**
     * Items paged in from the server; the order of the last one is the cursor for the next page.
     */
    public static List<BkgImgObj> pagedItems = new ArrayList<BkgImgObj>();
    /**
     * Position in these lists matches the index stored under PREF_CURR_ME_BACK_ID;
     * resolveBackgroundPath and downloadBackground only read positions above 0.
     */
    public static List<String> wwUrls = new ArrayList<String>();
    public static List<String> whUrls = new ArrayList<String>();
    static {
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01sA8Sr1JhH/2xTshLCWLi1Bme.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01sA8Sr1JhH/p3Z63MMxnvJ3wp.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01fHOk4ynHE/ckWnIGQ9AmedTX.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01fHOk4ynHE/nj4pOF7SgkYw6n.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t017gGNIYEcC/roIt5Pwg2njQ4n.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t013vOQu8H1c/0GWD1NnrZjte2a.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01w8R3aLKxk/oeOXfRXNmoz0Bq.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t017gGNIYEcC/bV9VYBqDyXcTXp.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01Sq44alhBg/Ed405nfGhFjfOC.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01478cPtzGy/VhLY90vW0epClF.jpg");
        whUrls.add("http://static.media.example/mfsv2/download/s008/t01ttF5t2FGt/PxtKdlezlCSpaq.jpg");

        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01hdsgDocgc/LgpiQdGWml6MQ4.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01Z08m91pWC/yt2mggi7M8Nm45.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01Sq44alhBg/P9sIE93OUItNWh.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01lYMfh26Fa/VFDn3AOuxX04hj.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01BfPYOIpR6/uExSfVbjJB4O0R.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01hMfgHjIlH/LXLM8MYkFheIfe.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01w5eXUKko4/tiLZLOnYTy0AaL.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01YlNXU8MUv/CZTpJdLKXBY2X0.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01w8R3aLKxk/HjRqCjfcR2GeI5.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01B1Y2apLY9/G4wplb3zP2Gz3l.jpg");
        wwUrls.add("http://static.media.example/mfsv2/download/s008/t01ZXd3kODe1/J7zNswLA5ijhhd.jpg");

    }
    /**
     * 0 selects the first tab and 1 the second; onScroll only tracks paging while this is 1.
     */
    int tabIndex = 0;
    /**
     * Taken from EXTRA_SIZE_TYPE in onCreate and decides which directory and tile shape are used.
     */
    int sizeType = SIZE_TYPE_WH;
    private int screenWidth = 480;
    private TextView wwTabView;
    private TextView whTabView;
    private TextView tipView;
    /**
     * True during a fling so image binding is deferred; cleared on pause, resume and any non-fling
     * scroll state.
     */
    protected boolean isScrolling = false;
    private boolean isNearEnd = false;
    /**
     * Paging guards checked before a new page is requested, so a second request is not started
     * while one runs.
     */
    boolean hasMore = true;
    boolean isLoading = false;
    //bind image;
    protected WallDeferredBinder deferredBinder = new WallDeferredBinder();

    private static File wwDir = new File(WW_DIR);
    private static File whDir;
    private static File thumbnailDir;

    static {
        // Runs at class load, so the three storage directories exist before any static helper
        // builds a path in them.
        wwDir.mkdirs();
        whDir = new File(WH_DIR);
        whDir.mkdirs();
        thumbnailDir = new File(THUMBNAIL_DIR);
        thumbnailDir.mkdirs();
    }
    GridView gridView;
    String currentPath;
    BkgImageAdapter adapter;
    BkgImageAdapter pagedAdapter;
    int itemWidth;
    int itemHeight;
    View progressView;
    View contentView;
    //image cache
    private android.support.v4.util.LruCache<String, Bitmap> bitmapCache;
    /**
     * Takes a quarter of the app's memory class in bytes, capped at MAX_CACHE_BYTES. For a memory
     * class of 16, 16 MB / 4 = 4 MB is cut to 3145728 bytes; for 8 the result is 2097152 bytes.
     */
    private int computeCacheSize(Context context) {// Use 1/4th of the available memory for this memory cache.
        final int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass / 4;
        // Limit cache size to MAX_CACHE_BYTES.
        if (cacheSize > MAX_CACHE_BYTES) {
            cacheSize = MAX_CACHE_BYTES;
        }
        return cacheSize;
    }
    public Bitmap getCachedBitmap(String uri) {
        return bitmapCache.get(uri);
    }

    /**
     * Keeps the first bitmap stored for a URI; a later bitmap for the same key is dropped.
     */
    public void cacheBitmap(String uri, Bitmap bitmap) {
        if (getCachedBitmap(uri) == null) {
            bitmapCache.put(uri, bitmap);
        }

    }
    /**
     * Decodes lazily: the first call, or the first after clearCache, runs loadBitmaps, which also
     * sets titleBitmap.
     */
    public static Bitmap getWallpaper(Activity activity) {
        if (wallpaperBitmap == null) {
            loadBitmaps(activity);
        }
        return wallpaperBitmap;
    }

    public static Bitmap getTitleBitmap(Activity activity) {
        if (titleBitmap == null) {
            loadBitmaps(activity);
        }
        return titleBitmap;
    }

    public static Bitmap loadBackgroundBitmap(String path, Activity activity) {
        return loadBackgroundBitmap(path, activity, SIZE_TYPE_WH);
    }
    /**
     * An existing file is decoded with the screen's pixel count as the size budget. A missing file
     * falls back to the bundled raw resource for the size type, WH for SIZE_TYPE_WH and WW for any
     * other value.
     */
    public static Bitmap loadBackgroundBitmap(String path, Activity activity, int size_type) {
        Bitmap bitmap;
        DisplayMetrics metrix = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrix);

        if (new File(path).exists()) {
            int width = metrix.widthPixels;
            int height = metrix.heightPixels;
            bitmap = ImageLoader.decodeBitmap(path, width * height);
        } else {
            if (size_type == SIZE_TYPE_WH) {
                bitmap = BitmapFactory.decodeStream(activity.getResources()
                                .openRawResource(LogConfigRes.defaultWhBackground));
            } else {
                bitmap = BitmapFactory.decodeStream(activity.getResources()
                                .openRawResource(LogConfigRes.defaultWwBackground));
            }
        }
        return bitmap;
    }

    /**
     * Maps a background index to a file path. An index above 0 is looked up in the URL list for
     * the size type and must be below that list's size. An index of 0 or less gives the default
     * path. If the resulting path is not a regular file, the bundled default is copied out (only
     * when missing) and the default path is returned instead. So a picked but not yet downloaded
     * image yields the default.
     */
    public static String resolveBackgroundPath(int BackgroundIndex, int size_type, Context context) {
        String path = null;
        String defaultPath = null;
        if (size_type == SIZE_TYPE_WW) {
            defaultPath = DEFAULT_WW_PATH;
            if (BackgroundIndex > ZERO_INDEX) {
                path = buildLocalPath(wwUrls.get(BackgroundIndex), SIZE_TYPE_WW);
            } else {
                path = defaultPath;
            }
        } else if (size_type == SIZE_TYPE_WH) {
            defaultPath = DEFAULT_WH_PATH;
            if (BackgroundIndex > ZERO_INDEX) {
                path = buildLocalPath(whUrls.get(BackgroundIndex), SIZE_TYPE_WH);
            } else {
                path = defaultPath;
            }
        }

        if (new File(path).isFile()) {
            //do nothing
        } else {
            if (size_type == SIZE_TYPE_WW) {
                copyRawResource(LogConfigRes.defaultWwBackground, DEFAULT_WW_PATH, context);
            } else if (size_type == SIZE_TYPE_WH) {
                copyRawResource(LogConfigRes.defaultWhBackground, DEFAULT_WH_PATH, context);
            }
            path = defaultPath;
        }

        return path;
    }

    public static String buildLocalPath(String str, int size_type) {
        String ret = "";
        if (!TextUtils.isEmpty(str)) {
            String fileName = str.substring(0, str.lastIndexOf(".")).replaceAll("[.:/,%?&=]", "+")
                                + str.substring(str.lastIndexOf("."));
            if (!TextUtils.isEmpty(fileName)) {
                if (size_type == SIZE_TYPE_WH) {
                    ret = WH_DIR + "/" + fileName;
                } else {
                    ret = WW_DIR + "/" + fileName;
                }
            }
        }
        return ret;
    }
    /**
     * Requests one page of server backgrounds, with lastOrder as the paging cursor and limit as
     * the page size. Returns null on an empty response, a non-zero code, or a network or JSON
     * error. A successful reply with no entries gives an empty list. This lets the caller tell a
     * failure from an end of data.
     */
    public static List<BkgImgObj> fetchBackgroundList(int sizeType,
                                int lastOrder, int limit, Context context) {
        List<BkgImgObj> list = null;
        String userId = XiaoMiJID.getInstance(context).getUserId();
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("type", String.valueOf(sizeType)));
        valuePairs.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        valuePairs.add(new BasicNameValuePair("lastorder", String.valueOf(lastOrder)));
        valuePairs.add(new BasicNameValuePair("uuid", userId));
        // The user id appears both in the path and as the uuid parameter.
        String url = String.format("http://" + NetworkEndpoints.apiHost
                + "/backyard/v3/user/%s/face/bglist", new Object[]{
                userId
        });

        try {
            String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url),
                    valuePairs, context);

            if (!TextUtils.isEmpty(resp)) {
                JSONObject jo = new JSONObject(resp);
                if (jo.getInt("code") == 0) {
                    JSONArray bkgArray = jo.getJSONObject("data").getJSONArray("list");
                    if (bkgArray != null && bkgArray.length() > 0) {
                        list = parseBkgList(bkgArray, sizeType, context);
                    } else {
                        list = new ArrayList<BkgImgObj>();
                    }
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        } catch (JSONException e) {
            MyLog.error(e);
        }

        return list;
    }

    /**
     * parse BkgList.
     */
    public static List<BkgImgObj> parseBkgList(JSONArray bkgArray, int sizeType,
                                        Context context) throws JSONException {

        // Every entry must have url, thumbPic and itemOrder. A missing key throws JSONException,
        // and fetchBackgroundList turns that into a null result for the whole page. Each item gets
        // the size type that was requested, not one read from the reply.
        List<BkgImgObj> list = new ArrayList<BkgImgObj>();
        for (int k = 0; k < bkgArray.length(); k++) {
            JSONObject bkgObject = bkgArray.getJSONObject(k);
            String url = bkgObject.getString("url");
            String thumbPic = bkgObject.getString("thumbPic");
            int order = bkgObject.getInt("itemOrder");
            list.add(new BkgImgObj(url, thumbPic, sizeType, order));
        }
        return list;
    }

    /**
     * Only drops the references without recycling, so the next getWallpaper or getTitleBitmap call
     * decodes again.
     */
    public static void clearCache() {
        wallpaperBitmap = null;
        titleBitmap = null;
    }
    /**
     * Starts a background task for one page; the activity is passed so the task can update this
     * instance.
     */
    void loadPageAsync(int size_type, int lastorder, int count) {
        new LoadBkgListTask(this, size_type, lastorder, count).execute();
    }

    /**
     * Writes the raw resource to path only when nothing exists there, in 8 KB chunks until read
     * returns 0 or less. Errors are ignored. Both streams are closed in finally, the output first.
     */
    public static void copyRawResource(int defaultImageResource, String path,
                                        Context context) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!new File(path).exists()) {
                is = context.getResources()
                        .openRawResource(defaultImageResource);
                fos = new FileOutputStream(path);
                byte[] buf = new byte[8192];
                int count;
                while ((count = is.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                // ignore
            }
        }
    }
    /**
     * Adding the same listener twice keeps only one entry.
     */
    public static void addListener(OnBackgroundChangeListener l) {
        synchronized (listenerLock) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Returns false without any request when external storage is unavailable or full. Otherwise it
     * returns the helper's result for fetching bkgUrl into the file at url, and a TempFileDeleter
     * built for that path is passed along.
     */
    public static boolean uploadBackground(Context context, String bkgUrl,
                                        String url) {
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardFull()) {
            return false;
        }
        return HttpRequestHelper.downloadFileWithAppend(context, "", bkgUrl, new File(url),
                new TempFileDeleter(url), false, false);
    }

    /**
     * True only when ii is marked downloaded and some local item has the same localName, as tested
     * by BkgImgObj.equals.
     */
    boolean containsLocalItem(BkgImgObj ii) {
        boolean local = false;
        for (BkgImgObj itr : backgroundItems) {
            if (ii.downloaded) {
                if (itr.equals(ii)) {
                    local = true;
                    break;
                }
            }
        }
        return local;
    }

    /**
     * A successful result for request code 0 is passed on to the caller. For WW backgrounds the
     * shared bitmaps are rebuilt before finishing, so listeners see the new image right away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            if (sizeType == SIZE_TYPE_WW) {
                loadBitmaps(BackgroundSelectActivity.this);
            }
            finish();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage is checked first because every list and path here lives on external storage;
        // without it the activity only shows a toast and closes.
        if (CommonUtils.isSdCardUnavailable() || CommonUtils.isSdCardFull()) {
            Toast.makeText(getApplicationContext(), getString(ResourceIds.backgroundUnavailable), Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            // The cache must exist before the adapters can ask for thumbnails.
            bitmapCache = new BitmapLruCache(this, computeCacheSize(this));
            Intent intent = getIntent();
            sizeType = intent.getIntExtra(EXTRA_SIZE_TYPE, SIZE_TYPE_WH);
            currentPath = intent.getStringExtra(EXTRA_CURRENT_USED_PATH);
            setContentView(LayoutIds.backgroundSelect);
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // Three columns after fixed margins of 50 and 2 × 23 pixels. On a 480 pixel screen,
            // (480 − 50 − 46) / 3 = 128, so a WW tile is 128 × 128 and a WH tile is 128 × 208 (128
            // × 1.625).
            itemWidth = (screenWidth - 50 - 23 * 2) / 3;
            if (sizeType == SIZE_TYPE_WW) {
                itemHeight = itemWidth;
            } else {
                itemHeight = (int) (itemWidth * ASPECT_RATIO);
            }

            ((View) findViewById(IdRes.close))
                    .setOnClickListener(new CloseActivityClickListener(this));
            ((TextView) findViewById(IdRes.title))
                    .setText(ResourceIds.backgroundSelectTitle);
            wwTabView = (TextView) findViewById(IdRes.wwTab);
            whTabView = (TextView) findViewById(IdRes.whTab);
            tipView = (TextView) findViewById(IdRes.tip);
            gridView = (GridView) findViewById(IdRes.grid);
            progressView = (View) findViewById(IdRes.progress);
            contentView = (View) findViewById(IdRes.content);
            progressView.setVisibility(View.GONE);
            // Two adapters wrap the static local and paged lists; the grid starts on the local
            // one.
            adapter = new BkgImageAdapter(this, backgroundItems);
            pagedAdapter = new BkgImageAdapter(this, pagedItems);

            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(this);
            gridView.setOnItemClickListener(new OpenPreviewItemClickListener(this));
            wwTabView.setOnClickListener(new LocalTabClickListener(this));
            whTabView.setOnClickListener(new OnlineTabClickListener(this));
            tipView.setOnClickListener(new PickImageClickListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are static, so they are cleared here to avoid leaving stale entries for the
        // next instance.
        backgroundItems.clear();
        pagedItems.clear();
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isScrolling = false;
        // Drops pending deferred bindings so none run while the activity is not in front.
        deferredBinder.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScrolling = false;
        deferredBinder.reset();
        updateTabs();
        // Rebuilt from disk on every resume, so files written while the activity was paused show
        // up in the grid.
        reloadLocalList();
        adapter.notifyDataSetChanged();
        pagedAdapter.notifyDataSetChanged();
    }
    /**
     * The selected tab is disabled and drawn in the selected color. Selecting the second tab also
     * hides the tip. A tabIndex other than 0 or 1 changes nothing.
     */
    final void updateTabs() {
        if (tabIndex == 0) {
            wwTabView.setEnabled(false);
            whTabView.setEnabled(true);
            wwTabView.setTextColor(getResources().getColor(IdResources.tabTextSelected));
            whTabView.setTextColor(getResources().getColor(IdResources.tabTextNormal));
        } else if (tabIndex == 1) {
            wwTabView.setEnabled(true);
            whTabView.setEnabled(false);
            wwTabView.setTextColor(getResources().getColor(IdResources.tabTextNormal));
            whTabView.setTextColor(getResources().getColor(IdResources.tabTextSelected));
            tipView.setVisibility(View.GONE);
        }
    }
    /**
     * For a position above 0, starts a copy task for the URL and its local path unless that file
     * already exists. For 0 or less, it copies the bundled default into the default path instead.
     * The position must be below the size of the matching URL list.
     */
    public static void downloadBackground(int pos, int size_type, Context context) {
        if (pos > ZERO_INDEX) {
            String url = null;
            String path = null;
            if (size_type == SIZE_TYPE_WW) {
                url = wwUrls.get(pos);
                path = buildLocalPath(url, SIZE_TYPE_WW);
            } else if (size_type == SIZE_TYPE_WH) {
                url = whUrls.get(pos);
                path = buildLocalPath(url, SIZE_TYPE_WH);
            }
            if (!new File(path).isFile()) {
                new CopyBkgImageTask(context, size_type).execute(url, path);
            }
        } else {
            if (size_type == SIZE_TYPE_WW) {
                copyRawResource(LogConfigRes.defaultWwBackground, DEFAULT_WW_PATH, context);
            } else if (size_type == SIZE_TYPE_WH) {
                copyRawResource(LogConfigRes.defaultWhBackground, DEFAULT_WH_PATH, context);
            }
        }

    }
    public static void removeListener(OnBackgroundChangeListener l) {
        synchronized (listenerLock) {
            listeners.remove(l);
        }
    }
    /**
     * Each file in the directory for the current size type becomes a local item marked downloaded,
     * with no URLs and its modification time. listFiles returns null when the directory can't be
     * read, which leaves the list empty.
     */
    private void reloadLocalList() {
        backgroundItems.clear();
        if (sizeType == SIZE_TYPE_WW) {
            File[] files = wwDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    backgroundItems.add(new BkgImgObj(f.getName(), "", f.lastModified(),
                                                        SIZE_TYPE_WW));
                }
            }
        } else {
            File[] files = whDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    backgroundItems.add(new BkgImgObj(f.getName(), "", f.lastModified(),
                            SIZE_TYPE_WH));
                }
            }
        }
        Collections.sort(backgroundItems, new BkgImgComparator(this));
    }
    /**
     * Only on the second tab: marks the end as reached once the last visible row covers the last
     * item. For example, first 12 + visible 6 >= total 18 sets isNearEnd.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
        if (tabIndex == 1) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                isNearEnd = true;
            } else {
                isNearEnd = false;
            }
        }
    }
    /**
     * A fling defers image binding; any other state binds what was deferred. The next page is
     * requested only on idle after reaching the end, with more data expected, no load running, at
     * least one page already present, and a network. The cursor is the order of the last paged
     * item.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            isScrolling = true;
        } else {
            isScrolling = false;
            deferredBinder.bindPending();
        }
        // load more
        if (isNearEnd && scrollState == SCROLL_STATE_IDLE) {
            if (hasMore && !isLoading) {
                if (pagedItems.size() != 0) {
                    if (CommonUtils.isNetworkAvailable(this)) {
                        int lastIndex = ZERO_INDEX;
                        lastIndex = pagedItems.get(pagedItems.size() - 1).order;
                        loadPageAsync(sizeType, lastIndex, PAGE_LIMIT);
                    } else {
                        Toast.makeText(this, ResourceIds.networkUnavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /**
     * Picks the WW background from the path preference, or from the stored index clamped to the
     * valid range of wwUrls (an index of 5 with 11 URLs stays 5, and 11 or −1 becomes 0). A file
     * that won't decode falls back to the bundled WW resource. The list and title bitmaps are made
     * from it. Listeners run after the new bitmaps are assigned, and only then are the old ones
     * and the source recycled. On OutOfMemoryError only a toast is shown, and the fields keep
     * whatever was last assigned.
     */
    private static void loadBitmaps(Activity activity) {
        try {
            Bitmap oldWallpaperBitmap = wallpaperBitmap;
            Bitmap oldTitleBitmap = titleBitmap;
            String path = PreferenceUtils.getSettingString(AppGlobals.getApplication(),
                            "pref_current_ww_background_path", "");
            if (TextUtils.isEmpty(path)) {
                int bkgIndex = PreferenceUtils.getSettingInt(AppGlobals.getApplication(),
                        BackgroundSelectActivity.PREF_CURR_ME_BACK_ID, 0);
                if (bkgIndex < ZERO_INDEX || bkgIndex >= wwUrls.size()) {
                    bkgIndex = ZERO_INDEX;
                }
                path = resolveBackgroundPath(bkgIndex, SIZE_TYPE_WW, activity);
            }
            Bitmap bkgOriBmp = BitmapFactory.decodeFile(path);
            if (bkgOriBmp == null) {
                bkgOriBmp = BitmapFactory.decodeStream(activity.getResources()
                                            .openRawResource(LogConfigRes.defaultWwBackground));
            }
            final CommonUtils.TitleAndListBitmaps bitmaps =
                    CommonUtils.createTitleAndListBitmaps(activity, bkgOriBmp);
            wallpaperBitmap = bitmaps.getListBitmap();
            titleBitmap = bitmaps.getTitleBitmap();
            for (OnBackgroundChangeListener l : listeners) {
                l.onBackgroundChanged();
            }
            if (oldWallpaperBitmap != null) {
                oldWallpaperBitmap.recycle();
            }
            if (oldTitleBitmap != null) {
                oldTitleBitmap.recycle();
            }
            if (bkgOriBmp != null) {
                bkgOriBmp.recycle();
            }

        } catch (OutOfMemoryError ex) {
            Toast.makeText(activity, activity.getString(ResourceIds.outOfMemory), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One background entry, either from the server, from a local file, or built field by field.
     * localName decides both its file path and its equality.
     */
    public static class BkgImgObj implements Serializable {
        private static final long serialVersionUID = 1L;
        public long lastModified = 0L;
        public boolean downloaded;
        public String url;
        public String thumbUrl;
        public int sizeType;
        public String localName;
        public String localThumbName;
        public int order;

        /**
         * Builds a server entry. localName is derived from the URL the same way as in
         * buildLocalPath, and downloaded is set when that file already exists. A thumbnail name is
         * derived only when a thumbnail URL is given.
         */
        public BkgImgObj(String url, String thumbUrl, int sizeType, int order) {
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.sizeType = sizeType;
            downloaded = false;
            this.order = order;
            if (!TextUtils.isEmpty(url)) {
                localName = url.substring(0, url.lastIndexOf(".")).replaceAll("[.:/,%?&=]", "+")
                        + url.substring(url.lastIndexOf("."));
                if (new File(getLocalPath()).exists()) {
                    downloaded = true;
                }
            }
            if (!TextUtils.isEmpty(thumbUrl)) {
                localThumbName = thumbUrl.substring(0, thumbUrl.lastIndexOf(".")).replaceAll("[.:/,%?&=]", "+")
                        + thumbUrl.substring(thumbUrl.lastIndexOf("."));
            }
        }

        /**
         * Builds an entry for a file already on disk: always downloaded, empty URLs and order 0.
         */
        public BkgImgObj(String localName, String localThumbName, long lastModified, int sizeType) {
           this.lastModified = lastModified;
           this.downloaded = true;
           url = "";
           thumbUrl = "";
           this.sizeType = sizeType;
           this.localName = localName;
           this.localThumbName = localThumbName;
           this.order = 0;
        }

        public BkgImgObj(String localName, String localThumbName, long lastModified, boolean downloaded,
                String url, String thumbUrl, int sizeType) {
            this.lastModified = lastModified;
            this.downloaded = downloaded;
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.sizeType = sizeType;
            this.localName = localName;
            this.localThumbName = localThumbName;
            this.order = 0;
       }
        /**
         * Null when there is no localName. WH entries live in WH_DIR, and every other size type in
         * WW_DIR.
         */
        public String getLocalPath() {
            if (!TextUtils.isEmpty(localName)) {
                if (sizeType == BackgroundSelectActivity.SIZE_TYPE_WH) {
                    return BackgroundSelectActivity.WH_DIR + "/" + localName;
                } else {
                    return BackgroundSelectActivity.WW_DIR + "/" + localName;
                }
            }
            return null;
        }

        /**
         * All thumbnails share one directory whatever the size type.
         */
        public String getLocalThumbPath() {
            if (!TextUtils.isEmpty(localThumbName)) {
                return BackgroundSelectActivity.THUMBNAIL_DIR + "/" + localThumbName;
            }
            return null;
        }
        /**
         * Two entries are equal when their localName strings match; containsLocalItem relies on
         * this.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return this == null;
            } else {
                return localName.equals(((BkgImgObj) o).localName);
            }
        }
    }


    /**
     * Told after a new background has been applied, before the old bitmaps are recycled.
     */
    public interface OnBackgroundChangeListener {
        void onBackgroundChanged();
    }
}
