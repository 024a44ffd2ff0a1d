/*
 * Describes one image or video by file path or resource id: mime-type flags, orientation from
 * EXIF, and a pixel size decoded lazily from the image bounds on the first getWidth or getHeight.
 * decodeDrawable builds a drawable within a pixel budget, trying an animated GIF drawable when
 * size and budget allow and otherwise a still bitmap. The loaded flag makes the bounds decode run
 * at most once.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.ImageExifUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

public class BaseMeta{
	public String path;//文件绝对路径
	public int resId;//资源id
	
	public long fileSize;//文件大小
	public String mimeType;//文件格式
	public boolean hasExif;
	public boolean hasAlpha;
	public long dateAdded;//创建时间
	public long dateTaken;
	public double latitude;//纬度
	public double longitude;//经度
	public long duration;//持续时间
	/**
	 * Read by AutoFitImageView as a rotation in degrees; the path constructor sets it from the
	 * EXIF orientation tag.
	 */
	public int orientation = 1;
	/**
	 * 高宽
	 */
	protected int width;
	protected int height;
	private boolean loaded;//是否加载过
	public boolean isImage;//是否为图片
	public boolean isVideo; //是否为视频
	public boolean isGif; //是否为GIF
	public boolean isJpeg; //是否为Jpeg
	
	private void markLoaded() {
		this.loaded = true;
	}
	/**
	 * 计算width，height
	 */
	private void decodeBounds() {
		// A width already set, as BaseMetaBitmap does, means the bounds are known and nothing is
		// decoded.
		if ((this.width > 0) ) 
		{
			return;
		}
		if ((this.isImage) && (!TextUtils.isEmpty(this.path))) {
			BitmapFactory.Options localOptions = ImageLoader.getBitmapOptions(new InputStreamLoader(this.path));
            // Clamped to at least 1, so a failed bounds read, which leaves outWidth at -1, still
            // gives a positive size.
            this.width = Math.max(1, localOptions.outWidth);
            this.height = Math.max(1, localOptions.outHeight);
		} else if ((this.isImage) && (this.resId > 0)) {
			BitmapFactory.Options localOptions = ImageLoader.getBitmapOptions(new InputStreamLoader( this.resId));
            this.width = Math.max(1, localOptions.outWidth);
            this.height = Math.max(1, localOptions.outHeight);
		}
		return;
	}
	/**
	 * 解码资源
	 */
	  public Drawable decodeDrawable(int paramInt)
	  {
		  // Animation needs a GIF with fewer pixels than the budget and a budget of at least
		  // PREVIEW_PIXEL_LIMIT, e.g. a 500x400 GIF (200000 pixels) animates at MAX_PIXEL_COUNT
		  // but not at THUMBNAIL_PIXEL_LIMIT.
		  if ((this.isGif) && (getWidth() * getHeight() < paramInt) && (paramInt >= PREVIEW_PIXEL_LIMIT)) {
			  MiuiGifAnimationDrawable localMiuiGifAnimationDrawable = new MiuiGifAnimationDrawable();
			  // The cache size is the budget times 4 as a long, e.g. 24000000 for MAX_PIXEL_COUNT.
			  localMiuiGifAnimationDrawable.setCacheSize(paramInt * 4L);
			  // The resource is tried first, then the path.
			  if(localMiuiGifAnimationDrawable.decodeResource(Resources.getSystem(), this.resId) || localMiuiGifAnimationDrawable.decodePath(Resources.getSystem(), this.path)){
				  return  localMiuiGifAnimationDrawable;
			  }
		  }
		  // Anything else, including a GIF that failed to decode, falls back to a still bitmap
		  // within the pixel limit, from the resource or the file that the meta was made from.
		  Bitmap localBitmap = this.resId > 0 ? ImageLoader.decodeResource(this.resId, paramInt, AppGlobals.getApplication()) : ImageLoader.loadBitmap(this.path, paramInt);
		  if(localBitmap != null){
			  return new BitmapDrawable(Resources.getSystem(), localBitmap);
		  }
		  return null;
	  }
	  public void ensureSize()
	  {
	    // Runs decodeBounds once per instance; afterwards loaded stays true even if the size was
	    // left at zero, as for a video or a meta with neither path nor resource.
	    if (needsLoad()) {
	      decodeBounds();
	      markLoaded();
	    }
	  }
	  protected void parseMimeType(String mimeType){
		  // mimeType must be non-null; the prefix sets image or video, and exact matches set JPEG
		  // and GIF.
		  this.isVideo = mimeType.startsWith("video");
		  this.isImage = mimeType.startsWith("image");
		  this.isJpeg = mimeType.equals("image/jpeg");
		  this.isGif = mimeType.equals("image/gif");
	  }
	  public boolean needsLoad()
	  {
	    return !this.loaded;
	  }


	  public BaseMeta() {
	  }
	  public BaseMeta(int resId, String mimeType) {
			this.resId = resId;
			parseMimeType(mimeType);
	}

		public BaseMeta(String path) {
			// The mime type is derived from the path by StorageUtils.
			this(path, StorageUtils.getMimeType(path));
		}
	public BaseMeta(String path, String mimeType)
	  {
	    this.path = path;
	    parseMimeType(mimeType);
	    try
	    {
	      // A missing or unreadable file lands in the catch, leaving orientation at its default of
	      // 1.
	      this.orientation = (int) ImageExifUtils.degreesFromExifOrientation(new ExifInterface(this.path).getAttributeInt("Orientation", 1));
	      return;
	    }
	    catch (IOException localIOException)
	    {
	      MyLog.logException(localIOException);
	    }
	  }
	    /**
	     * Pixel-count budgets for decodeDrawable; getDrawable uses MAX_PIXEL_COUNT.
	     */
	    public static final int MAX_PIXEL_COUNT = 6000000;
	    public static final int THUMBNAIL_PIXEL_LIMIT = 40000;
	    public static final int PREVIEW_PIXEL_LIMIT = 409920;

	/**
	 * 是否为 Gif
	 */
	public boolean isGifMeta()
	  {
	    return this.isGif;
	  }
	/**
	 * 是否为视频
	 */
	public boolean isVideoMeta()
	  {
	    return this.isVideo;
	  }
	public int getWidth() {
		ensureSize();
		return this.width;
	}

	public int getHeight() {
		ensureSize();
		return this.height;
	}
	public void  release(){}
	public Drawable getDrawable(){
		return decodeDrawable(MAX_PIXEL_COUNT);
	}
}
