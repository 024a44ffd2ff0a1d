/*
 * Keeps an ordered list of images (drawables, resources, local files, remote urls) and shows them
 * one at a time in an AnimatedImageSwitcherView, with a replaceable policy choosing the next
 * index, the animation and the delay. Adding the first image shows it at once; showCurrent moves
 * to the policy's next index, drops the drawable of the image it leaves unless that is a
 * Drawable-category image, and either shows a ready drawable or hands decoding to a static
 * executor. Remote images go through a cache policy and the pluggable downloader, with loadingUrls
 * keeping one download per url. Timed switching runs through scheduleNext, which preloads the next
 * image and posts a ResumeSwitcherTask on the handler.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.xiaomi.channel.common.network.TransferListener;

public class AnimatedImageViewSwitcher {

    public AnimatedImageViewSwitcher(AnimatedImageSwitcherView switcherView) {
        this.switcherView = switcherView;
    }

    /**
     * 两个view之间进行切换
     */
    AnimatedImageSwitcherView switcherView;

    /**
     * 本地图片的位图缓存
     */
    private android.support.v4.util.LruCache<String, Bitmap> bitmapCache;

    /**
     * switcher 切换策略
     */
    private IImageSwitcherPolicy switcherPolicy = new DefaultImageSwitcherPolicy();

    /**
     * Display order; currentIndex and the policy's results are indexes into this list, and
     * getImageInfos hands out this same list.
     */
    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

    /**
     * -1 means nothing is current (empty list, or just cleared or removed); any other value
     * indexes imageInfos.
     */
    private int currentIndex = -1;

    private int placeholderResId;

    /**
     * 占位符
     */
    private Drawable placeholderDrawable;

    /**
     * Created with no looper argument, so delayed tasks run on the looper of the thread that built
     * this switcher.
     */
    Handler handler = new Handler();

    /**
     * While true, scheduleNext does nothing once an image is current, and a newly added remote url
     * is queued for loading only when added with the eager flag. pauseAutoSwitch clears it, queues
     * every remote image and calls scheduleNext.
     */
    boolean autoSwitch = true;

    /**
     * Set when scheduleNext posts a resume task; while it stays set, later scheduleNext calls
     * neither preload nor post again.
     */
    boolean pendingSwitch = false;

    /**
     * Urls whose download has been started; only the keys are read. downloadImage skips urls
     * already here, and remove and clear cancel the ones still listed.
     */
    HashMap<String, Boolean> loadingUrls = new HashMap<String, Boolean>();

    /**
     * 图片下载器
     */
    private IImageDownloader downloader;

    /**
     * 缓存策略
     */
    IRemoteImageCachePolicy cachePolicy;

    /**
     * Shared by every switcher. Because its queue is unbounded, the pool never grows past its one
     * core thread, so loading tasks run one at a time in the order queued.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2,
            120, TimeUnit.SECONDS, new LinkedBlockingQueue());

    private void addImageInfo(ImageInfo paramImageInfo) {
        addImageInfo(paramImageInfo, false);
    }

    /**
     * 添加到图片列表
     */
    private void addImageInfo(ImageInfo paramImageInfo, boolean paramBoolean) {
        if (paramImageInfo != null) {
            this.imageInfos.add(paramImageInfo);
            if (paramImageInfo.getCategory() == ImageCategory.RemoteUrl
                    && this.cachePolicy != null && this.downloader != null) {
                if (paramBoolean || !this.autoSwitch) {
                    loadRemoteImage(paramImageInfo);
                }
            }
            if (getCurrentIndex() == -1) {
                showCurrent();
            }
        }
    }

    // 异步加载图片
    private void showImageAsync(ImageInfo paramImageInfo, boolean paramBoolean,
                                SwitcherAnimation.AnimationPattern animationPattern) {
        // LoadImageTask runs on the executor; the flag is true when called from showCurrent and
        // false for the preload from scheduleNext.
        executor.execute(new LoadImageTask(this, paramImageInfo, paramBoolean, animationPattern));
    }

    private void loadRemoteImage(ImageInfo paramImageInfo) {
        // Queues a CheckFileExistsTask on the shared executor instead of downloading here.
        executor.execute(new CheckFileExistsTask(this, paramImageInfo));
    }

    // 下载文件
    void downloadImage(ImageInfo paramImageInfo) {
        // A url already in loadingUrls is skipped, so the same image queued twice starts one
        // download. Needs cachePolicy and downloader both set. The file is written next to its
        // cache path, e.g. cache path p gives p_AnimatedImageViewSwitcher, and the callback gets
        // both paths with the image.
        if (!this.loadingUrls.containsKey(paramImageInfo.getUrl())) {
            String cachePath = this.cachePolicy.getCachePath(this, paramImageInfo.getUrl());
            String tmpFilePath = cachePath + "_AnimatedImageViewSwitcher";
            this.downloader.download(paramImageInfo.getUrl(), tmpFilePath,
                    new ImageDownloadCallback(this, tmpFilePath, paramImageInfo, cachePath));
            loadingUrls.put(paramImageInfo.url, true);
        }
    }

    // 移除切换的其中一个
    private void removeImageInfo(ImageInfo paramImageInfo) {
        // Null, which the remove methods pass when nothing matched, is a no-op.
        if (paramImageInfo != null) {
            // When the removed image is on screen, showCurrent advances first while it is still in
            // the list, so the policy's index is computed against the old list.
            if ((getCurrentIndex() != -1) &&
                    (this.getImageInfos().get(this.getCurrentIndex()) == paramImageInfo)) {
                // 如果被移除的正好是当前显示的，则显示下一个，然后把当前移除

                // 显示下一个
                showCurrent();
                // Still the same entry after advancing means the list held only this image, e.g.
                // with one image the default policy's (0+1)%1 is 0, so the placeholder is shown
                // instead.
                if (this.getImageInfos().get(this.getCurrentIndex()) == paramImageInfo) {
                    // 如果下一个还是被移除的，则使用占位符
                    this.switcherView.showDrawable(this.placeholderDrawable,
                            SwitcherAnimation.AnimationPattern.NoAnimation);
                }

            }

            // Cancels a download still tracked for this url before the entry goes.
            if ((!TextUtils.isEmpty(paramImageInfo.getUrl())) &&
                    (this.loadingUrls.containsKey(paramImageInfo.getUrl()))) {
                this.downloader.cancel(paramImageInfo.getUrl());
                this.loadingUrls.remove(paramImageInfo.getUrl());
            }

            // 移除当前
            int removedIndex = this.imageInfos.indexOf(paramImageInfo);
            this.imageInfos.remove(paramImageInfo);
            if (removedIndex != -1 && removedIndex < this.currentIndex) {
                this.currentIndex--;
            } else if (removedIndex == this.currentIndex) {
                this.currentIndex = -1;
            }
        }
    }

    /**
     * 
     * @return true 已把图片准备好
     */
    final boolean prepareDrawable(ImageInfo paramImageInfo) {
        // Returns true as soon as a drawable is set; any image loaded here is stored in the info's
        // drawable field, so the next call returns at once.
        if (paramImageInfo.getDrawable() != null)
            return true;
        if (paramImageInfo.getCategory() == ImageCategory.Resource) {
            paramImageInfo.drawable = this.switcherView.getContext().getResources()
                    .getDrawable(paramImageInfo.getResId());
            return true;
        }

        // 本地文件或远程图片
        if ((paramImageInfo.getCategory() == ImageCategory.LocalFile) ||
                (paramImageInfo.getCategory() == ImageCategory.RemoteUrl)) {

            // A local-file or remote image with no local path yet returns false.
            if (!TextUtils.isEmpty(paramImageInfo.getLocalPath())) {
                Bitmap bm = null;
                // The bitmap cache is optional and keyed by local path; on a miss the file is
                // decoded and the result put in.
                if (this.bitmapCache != null) {
                    bm = this.bitmapCache.get(paramImageInfo.getLocalPath());
                }
                if (bm == null) {
                    bm = CommonUtils.decodeScaledBitmap(paramImageInfo.getLocalPath(),
                            65536, 65536);
                }
                if (bm != null) {
                    if (this.bitmapCache != null) {
                        this.bitmapCache.put(paramImageInfo.getLocalPath(), bm);
                    }
                    paramImageInfo.drawable = new BitmapDrawable(bm);
                    return true;
                }
            }
        }

        // False covers a Drawable-category info with no drawable, a file that fails to decode, and
        // a remote image with no local path.
        return false;
    }

    /**
     * Queues a CheckFileExistsTask for every remote image; with no cache policy or downloader
     * nothing is queued.
     */
    private void loadAllRemote() {
        for (ImageInfo imageInfo : this.imageInfos) {
            if ((imageInfo.getCategory() == ImageCategory.RemoteUrl) &&
                    (this.cachePolicy != null) && (this.downloader != null))
                loadRemoteImage(imageInfo);
        }
    }

    /**
     * The pattern is asked for before currentIndex changes, so the default policy sees -1 on the
     * first show and picks NoAnimation. When the policy returns the current index, as with a
     * one-image list, nothing happens.
     */
    final void showCurrent() {
        int nextIndex = this.switcherPolicy.nextIndex(this);
        SwitcherAnimation.AnimationPattern animationPattern = this.switcherPolicy.getPattern(this);
        if (nextIndex != this.getCurrentIndex()) {
            ImageInfo localImageInfo;
            if (this.getCurrentIndex() != -1) {
                localImageInfo = this.getImageInfos().get(this.getCurrentIndex());
                // The image being left drops its drawable so decoded images are not kept for the
                // whole list; a Drawable-category image keeps its own, having no other source to
                // rebuild it from.
                if (localImageInfo.getCategory() != ImageCategory.Drawable) {
                    localImageInfo.drawable = null;
                }
            }
            this.currentIndex = nextIndex;
            if (this.getCurrentIndex() != -1) {
                localImageInfo = this.getImageInfos().get(this.getCurrentIndex());
                // A drawable already present is shown now and the next switch scheduled; otherwise
                // decoding goes to the executor with the chosen pattern.
                if(localImageInfo.getDrawable() != null){
                    this.switcherView.showDrawable(localImageInfo.getDrawable(), animationPattern);
                    scheduleNext();
                }else{
                    showImageAsync(localImageInfo, true, animationPattern);
                }
            }
        }
    }

    // 预加载下一张并定时切换
    final void scheduleNext() {
        // With autoSwitch true this runs only while nothing is current; pauseAutoSwitch makes it
        // false before calling here.
        if (this.autoSwitch && getCurrentIndex() != -1) {
            return;
        }
        if (!this.pendingSwitch) {
            this.pendingSwitch = true;
            // Preloads the upcoming image without animation, then posts ResumeSwitcherTask after
            // the policy's delay, 5000 ms with the default policy.
            int nextIndex = this.switcherPolicy.nextIndex(this);
            if ((nextIndex != -1) &&
                    (nextIndex != this.getCurrentIndex())) {
                showImageAsync(this.getImageInfos().get(nextIndex), false,
                        SwitcherAnimation.AnimationPattern.NoAnimation);
            }

            this.handler.postDelayed(new ResumeSwitcherTask(this),
                    this.switcherPolicy.getDelay(this));
        }

    }

    public AnimatedImageSwitcherView getSwitcherView() {
        return this.switcherView;
    }

    /**
     * The placeholder is shown right away only when no image is current; otherwise it is used
     * after a removal or clearImages.
     */
    public void setPlaceholderResource(int resId) {
        this.placeholderResId = resId;
        this.placeholderDrawable = this.switcherView.getContext().getResources()
                .getDrawable(this.placeholderResId);
        if (getCurrentIndex() == -1) {
            this.switcherView.showDrawable(this.placeholderDrawable,
                    SwitcherAnimation.AnimationPattern.NoAnimation);
        }

    }

    /**
     * 添加drawable
     */
    public void addDrawable(Drawable drawable) {
        // Duplicates are found by reference: the same Drawable object is added once, while a
        // separate but equal object is added again.
        for (int i = 0; i < imageInfos.size(); i++) {
            if (((ImageInfo) imageInfos.get(i)).getDrawable() == drawable) {
                return;
            }
        }
        addImageInfo(new ImageInfo(drawable));

    }

    /**
     * Null turns the cache off in prepareDrawable.
     */
    public void setBitmapCache(android.support.v4.util.LruCache<String, Bitmap> paramE) {
        this.bitmapCache = paramE;
    }

    public void setDownloader(IImageDownloader downloader) {
        this.downloader = downloader;

    }

    /**
     * Null restores the default policy, so switcherPolicy is never null.
     */
    public void setSwitcherPolicy(IImageSwitcherPolicy switcherPolicy) {
        if (switcherPolicy == null)
            this.switcherPolicy = new DefaultImageSwitcherPolicy();
        else
            this.switcherPolicy = switcherPolicy;

    }

    /**
     * Until both this and a downloader are set, remote images added are listed but not queued for
     * loading.
     */
    public void setCachePolicy(IRemoteImageCachePolicy paramIRemoteImageCachePolicy) {
        this.cachePolicy = paramIRemoteImageCachePolicy;

    }

    public void addLocalFile(String paramString) {
        // A local-file entry with the same path stops the add; every other entry is passed over by
        // the continue.
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if ((((ImageInfo) this.imageInfos.get(i)).getCategory() != ImageCategory.LocalFile) ||
                    (TextUtils.isEmpty(((ImageInfo) this.imageInfos.get(i)).getLocalPath())) ||
                    (!((ImageInfo) this.imageInfos.get(i)).getLocalPath().equals(paramString)))
                continue;
            return;
        }

        addImageInfo(new ImageInfo(paramString, true));

    }

    /**
     * Any entry with the same url counts as a duplicate. The flag asks for the image to be queued
     * for loading at once even while auto switching is on.
     */
    public void addRemoteUrl(String paramString, boolean paramBoolean) {
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if (TextUtils.isEmpty(((ImageInfo) this.imageInfos.get(i)).getUrl())) {
                continue;
            }
            if (((ImageInfo) this.imageInfos.get(i)).getUrl().equals(paramString)) {
                return;
            }
        }
        addImageInfo(new ImageInfo(paramString, false), paramBoolean);

    }

    public IImageSwitcherPolicy getSwitcherPolicy() {
        return this.switcherPolicy;
    }
    /**
     * A Resource entry with the same id stops the add.
     */
    public void addResource(int paramInt) {
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if ((((ImageInfo) this.imageInfos.get(i)).getCategory() != ImageCategory.Resource) ||
                    (((ImageInfo) this.imageInfos.get(i)).getResId() != paramInt))
                continue;
            return;
        }

        addImageInfo(new ImageInfo(paramInt));

    }

    public IRemoteImageCachePolicy getCachePolicy() {
        return this.cachePolicy;
    }
    /**
     * Matches any entry whose current drawable is this exact object, including a resource or file
     * image that has been loaded; with no match nothing is removed.
     */
    public void removeDrawable(Drawable paramDrawable) {
        ImageInfo localImageInfo = null;
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if (((ImageInfo) this.imageInfos.get(i)).getDrawable() != paramDrawable)
                continue;
            localImageInfo = (ImageInfo) this.imageInfos.get(i);
            break;
        }

        removeImageInfo(localImageInfo);

    }

    public void removeLocalFile(String paramString) {
        ImageInfo localImageInfo = null;
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if ((((ImageInfo) this.imageInfos.get(i)).getCategory() != ImageCategory.LocalFile) ||
                    (TextUtils.isEmpty(((ImageInfo) this.imageInfos.get(i)).getLocalPath())) ||
                    (!((ImageInfo) this.imageInfos.get(i)).getLocalPath().equals(paramString)))
                continue;
            localImageInfo = (ImageInfo) this.imageInfos.get(i);
            break;
        }

        removeImageInfo(localImageInfo);

    }

    public void removeResource(int paramInt) {
        ImageInfo localImageInfo = null;
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if ((((ImageInfo) this.imageInfos.get(i)).getCategory() != ImageCategory.Resource) ||
                    (((ImageInfo) this.imageInfos.get(i)).getResId() != paramInt))
                continue;
            localImageInfo = (ImageInfo) this.imageInfos.get(i);
            break;
        }

        removeImageInfo(localImageInfo);

    }
    /**
     * Only the first entry with this url is removed.
     */
    public void removeRemoteUrl(String paramString) {
        ImageInfo localImageInfo = null;
        for (int i = 0; i < this.imageInfos.size(); i++) {
            if (TextUtils.isEmpty(((ImageInfo) this.imageInfos.get(i)).getUrl()))
                continue;
            if (!((ImageInfo) this.imageInfos.get(i)).getUrl().equals(paramString))
                continue;
            localImageInfo = (ImageInfo) this.imageInfos.get(i);
            break;
        }

        removeImageInfo(localImageInfo);

    }

    public IImageDownloader getDownloader() {
        return this.downloader;
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the download and index
     * bookkeeping of the remove and clear methods.
     */
    public ArrayList<ImageInfo> getImageInfos() {
        return this.imageInfos;
    }
    /**
     * Cancels tracked downloads first, then empties the list, resets the index and shows the
     * placeholder without animation.
     */
    public void clearImages() {
        for (ImageInfo imageInfo : this.imageInfos) {
            if ((TextUtils.isEmpty(imageInfo.getUrl())) ||
                    (!this.loadingUrls.containsKey(imageInfo.getUrl())))
                continue;
            this.downloader.cancel(imageInfo.getUrl());
            this.loadingUrls.remove(imageInfo.getUrl());
        }

        this.imageInfos.clear();
        this.currentIndex = -1;
        // With no placeholder resource set, this passes null, which the view logs and then shows
        // as empty.
        this.switcherView.showDrawable(this.placeholderDrawable,
                SwitcherAnimation.AnimationPattern.NoAnimation);
    }
    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Acts only on the change from true to false, so repeated calls do not queue repeated loads.
     */
    public void pauseAutoSwitch() {

        if (this.autoSwitch) {
            this.autoSwitch = false;
            loadAllRemote();
            scheduleNext();

        }
    }

    /**
     * Only sets the flag; pendingSwitch and any resume task already posted are left as they are.
     */
    public void resumeAutoSwitch() {
        this.autoSwitch = true;
    }

    /**
     * Says where a remote image of an AnimatedImageViewSwitcher is kept once downloaded.
     */
    public interface IRemoteImageCachePolicy {
        public String getCachePath(AnimatedImageViewSwitcher switcher, String url);
    }

    /**
     * Where the image of an ImageInfo comes from.
     */
    public enum ImageCategory {
        Drawable,
        Resource,
        LocalFile,
        RemoteUrl
    }

    /**
     * download writes to the temporary path chosen by downloadImage and reports through the
     * listener; cancel receives the url passed to download.
     */
    public abstract interface IImageDownloader {
      public abstract void download(String url,
                                    String localUri, 
                                    TransferListener listener);

      public abstract void cancel(String url);
    }

    /**
     * Decides which image an AnimatedImageViewSwitcher shows next, how, and after how long.
     */
    public interface IImageSwitcherPolicy {
        /**
         * @return the index in getImageInfos() to show next, or -1 when there is none
         */
        public int nextIndex(AnimatedImageViewSwitcher switcher);

        public SwitcherAnimation.AnimationPattern getPattern(AnimatedImageViewSwitcher switcher);

        /**
         * @return milliseconds until the next switch
         */
        public long getDelay(AnimatedImageViewSwitcher switcher);
    }

    /**
     * Shows the images in turn, going back to the first after the last, cross-fading every 5 seconds; the
     * first image appears without animation.
     */
    public static class DefaultImageSwitcherPolicy implements IImageSwitcherPolicy {
        /**
         * Milliseconds between switches.
         */
        private static final long DELAY = 5000;

        @Override
        public int nextIndex(AnimatedImageViewSwitcher switcher) {
            int size = switcher.getImageInfos().size();
            if (size == 0) {
                return -1;
            }
            // Wraps around: with 3 images, index 2 gives 0, and -1 gives 0, so the first show
            // starts at the front.
            return (switcher.getCurrentIndex() + 1) % size;
        }

        @Override
        public SwitcherAnimation.AnimationPattern getPattern(AnimatedImageViewSwitcher switcher) {
            return switcher.getCurrentIndex() == -1 ? SwitcherAnimation.AnimationPattern.NoAnimation
                    : SwitcherAnimation.AnimationPattern.CrossFade;
        }

        @Override
        public long getDelay(AnimatedImageViewSwitcher switcher) {
            return DELAY;
        }
    }

    /**
     * One image of an AnimatedImageViewSwitcher: a drawable, a resource, a local file, or a remote
     * url whose local path is its cached file once downloaded. drawable holds the loaded image.
     */
    public static class ImageInfo {
        private final ImageCategory category;
        /**
         * Zero unless the Resource constructor set it.
         */
        private int resId;
        /**
         * url, localPath and drawable are package-visible so the switcher and its tasks can fill
         * them in.
         */
        String url;
        String localPath;
        Drawable drawable;

        public ImageInfo(Drawable drawable) {
            this.category = ImageCategory.Drawable;
            this.drawable = drawable;
        }

        public ImageInfo(int resId) {
            this.category = ImageCategory.Resource;
            this.resId = resId;
        }

        /**
         * @param isLocal true for a local file path, false for a remote url
         */
        public ImageInfo(String path, boolean isLocal) {
            if (isLocal) {
                this.category = ImageCategory.LocalFile;
                this.localPath = path;
            } else {
                this.category = ImageCategory.RemoteUrl;
                this.url = path;
            }
        }

        public ImageCategory getCategory() {
            return category;
        }

        public int getResId() {
            return resId;
        }

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
