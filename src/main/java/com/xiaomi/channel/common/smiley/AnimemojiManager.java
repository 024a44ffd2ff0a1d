/*
 * Looks up, caches and downloads animated smileys. Twelve built-in smileys in three groups live in
 * a static map filled on first use. Downloaded group details are parsed from stored preference
 * JSON and kept in memory per group id, and findAnimemoji checks the built-ins first, then the
 * cached group named by the key. Transfers go through the shared network manager under keys made
 * from smiley names and group ids. A group's state comes from running transfers, cached detail and
 * the gif files on external storage, and recent smileys are stored as a semicolon-joined name
 * list.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.ImageViewer.GifDecoder;
import com.xiaomi.channel.common.controls.ImageViewer.InputStreamLoader;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class AnimemojiManager {

	// 从拼接的键值匹配对应的动态表情
	public static SmileyPack findAnimemoji(Context context, String text) {
		// Parsing the text into a pack decides whether it names a file, and texts that do not are
		// rejected before any lookup. Built-ins are matched by exact key first, then the items of
		// the group given by the parsed pid are matched by name, loading that group's detail from
		// preferences if needed; null if neither finds it.
		SmileyPack animemoji = new SmileyPack(text);
		if (!animemoji.hasFile()) {
			return null;
		}
		int gid = animemoji.getPid();
		SmileyPack ret = getAnimemojiById(context, text);
		if (ret == null) {
			Pair<SmileyItem, List<SmileyPack>> result = getCachedGroup(context, gid);
			if (result != null) {
				for (SmileyPack item : result.second) {
					if (item.getName().equals(text)) {
						return item;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Created once by getImageCache and shared with every adapter; clearImageCache does nothing
	 * before then.
	 */
	private static ImageCache imageCache;

	/**
	 * Reads the whole stream with the given sample size and returns the decoder's bitmap;
	 * decodeGifFile differs only in opening the stream from a file path instead of a resource id.
	 */
	public static Bitmap decodeGifResource(Context context, int resId, int inSampleSize) {
		InputStreamLoader inputStreamLoader = new InputStreamLoader(resId);
		GifDecoder decoder = new GifDecoder();
		decoder.setSampleSize(inSampleSize);
		decoder.read(inputStreamLoader.openStream());
		Bitmap bitmap = decoder.getBitmap();
		return bitmap;
	}

	public static Bitmap decodeGifFile(String filePath, int inSampleSize) {
		InputStreamLoader inputStreamLoader = new InputStreamLoader(filePath);
		GifDecoder decoder = new GifDecoder();
		decoder.setSampleSize(inSampleSize);
		decoder.read(inputStreamLoader.openStream());
		Bitmap bitmap = decoder.getBitmap();
		return bitmap;
	}

	public static ImageCache getImageCache(Context context) {
		if (imageCache == null) {
			// 3 * 1024 * 1024 is 3,145,728 bytes, stored under the name animemoji_cache; entries
			// are compressed as PNG at quality 100.
			imageCache = ImageLoaderFactory.createImageCache(context, new ImageCacheConfig("animemoji_cache", 3 * 1024 * 1024));
			imageCache.getCacheParams().setCompressFormat(Bitmap.CompressFormat.PNG, 100);
		}
		return imageCache;
	}

	/**
	 * Whether the key is known here, built in or in a group detail already fetched, so that it can
	 * be downloaded without asking the server.
	 */
	public static boolean isCached(Context context, String key) {
		return findAnimemoji(context, key) != null;
	}

	public static void downloadByKey(Context context, String key, TransferListener l) {
		SmileyPack animemoji = findAnimemoji(context, key);
		if (animemoji == null) {
			MyLog.warn("downloadByKey unknown key: " + key);
			return;
		}
		downloadAnimemoji(context, animemoji, l);
	}

	public static SmileyPack getAnimemojiById(Context context, String id) {
		Map<String, SmileyPack> maps = getAnimemojiMap(context);
		SmileyPack animemoji = maps.get(id);
		return animemoji;
	}

	/**
	 * Group directories sit under this root. Group 16 resolves to ROOT_DIR followed by 16/, and
	 * its zip, through ZIP_PATH_FORMAT, to ROOT_DIR followed by 16.zip.
	 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/miliao/icon/amimemoji/";
	public static final String GROUP_DIR_FORMAT = ROOT_DIR + "%d/";
	static final int NO_GROUP = -1;
	static final int GROUP_16 = 16;
	static final int GROUP_17 = 17;
	static final int GROUP_9 = 9;
	/**
	 * Group id, then a single-digit index with a leading zero: group 16 and index 3 give 16_03,
	 * matching the built-in keys, while index 10 would give 16_010.
	 */
	private static final String GIF_NAME_FORMAT = "%1$d_0%2$d";

	/**
	 * @param groupId
	 *            真实ID
	 */
	public static String getGroupDir(int groupId) {
		return String.format(GROUP_DIR_FORMAT, groupId);
	}

	public static String getAnimemojiTitle(Context context, String animName) {
		SmileyPack animemoji = AnimemojiManager.findAnimemoji(context, animName);
		if (animemoji != null) {
			return context.getString(ResourceIds.animemojiTitle, animemoji.getDescription());
		}
		return context.getString(ResourceIds.animemojiDefaultTitle);
	}

	private static HashMap<String, SmileyPack> animemojiMap = new HashMap<String, SmileyPack>();

	private static HashMap<String, SmileyPack> getAnimemojiMap(Context context) {
		// Filled only when empty, so the resource strings are read once, from the first caller's
		// context, and reused afterwards.
		if (animemojiMap.isEmpty()) {
			Resources r = context.getResources();
			SmileyPack smiley16_01 = new SmileyPack("16_01", r.getString(ResourceIds.animemoji16_01), DrawableResources.animemoji16_01);
			SmileyPack smiley16_02 = new SmileyPack("16_02", r.getString(ResourceIds.animemoji16_02), DrawableResources.animemoji16_02);
			SmileyPack smiley16_03 = new SmileyPack("16_03", r.getString(ResourceIds.animemoji16_03), DrawableResources.animemoji16_03);
			SmileyPack smiley16_04 = new SmileyPack("16_04", r.getString(ResourceIds.animemoji16_04), DrawableResources.animemoji16_04);

			SmileyPack smiley9_01 = new SmileyPack("9_01", r.getString(ResourceIds.animemoji9_01), DrawableResources.animemoji9_01);
			SmileyPack smiley9_02 = new SmileyPack("9_02", r.getString(ResourceIds.animemoji9_02), DrawableResources.animemoji9_02);
			SmileyPack smiley9_03 = new SmileyPack("9_03", r.getString(ResourceIds.animemoji9_03), DrawableResources.animemoji9_03);
			SmileyPack smiley9_04 = new SmileyPack("9_04", r.getString(ResourceIds.animemoji9_04), DrawableResources.animemoji9_04);

			SmileyPack smiley17_01 = new SmileyPack("17_01", r.getString(ResourceIds.animemoji17_01), DrawableResources.animemoji17_01);
			SmileyPack smiley17_02 = new SmileyPack("17_02", r.getString(ResourceIds.animemoji17_02), DrawableResources.animemoji17_02);
			SmileyPack smiley17_03 = new SmileyPack("17_03", r.getString(ResourceIds.animemoji17_03), DrawableResources.animemoji17_03);
			SmileyPack smiley17_04 = new SmileyPack("17_04", r.getString(ResourceIds.animemoji17_04), DrawableResources.animemoji17_04);

			animemojiMap.put("16_01", smiley16_01);
			animemojiMap.put("16_02", smiley16_02);
			animemojiMap.put("16_03", smiley16_03);
			animemojiMap.put("16_04", smiley16_04);

			animemojiMap.put("9_01", smiley9_01);
			animemojiMap.put("9_02", smiley9_02);
			animemojiMap.put("9_03", smiley9_03);
			animemojiMap.put("9_04", smiley9_04);

			animemojiMap.put("17_01", smiley17_01);
			animemojiMap.put("17_02", smiley17_02);
			animemojiMap.put("17_03", smiley17_03);
			animemojiMap.put("17_04", smiley17_04);
		}
		return animemojiMap;
	}

	public static void clearImageCache() {
		if (imageCache != null) {
			imageCache.clearCaches();
		}
	}

	public static SmileyAvailability getAvailability() {
		SmileyAvailability availability = SmileyAvailability.AVAILABLE;
		// Unmounted or read-only storage is checked before a full card, so UNAVAILABLE wins over
		// FULL.
		if (CommonUtils.isSdCardUnmounted() || CommonUtils.isSdCardReadOnly()) {
			availability = SmileyAvailability.UNAVAILABLE;
		} else if (CommonUtils.isSdCardFull()) {
			availability = SmileyAvailability.FULL;
		}
		return availability;
	}

	private static String getZipPath(int group) {
		return String.format(ZIP_PATH_FORMAT, group);
	}

	public static List<SmileyPack> getGroupItems(Context context, int groupId) {
		List<SmileyPack> items = new ArrayList<SmileyPack>();
		Map<String, SmileyPack> maps = getAnimemojiMap(context);
		// Always four entries; for a group with no built-ins, anything but 9, 16 and 17, each
		// entry is null.
		for (int i = 1; i <= 4; i++) {
			items.add(maps.get(String.format(GIF_NAME_FORMAT, groupId, i)));
		}
		return items;
	}

	public static boolean isAnimemojiDownloaded(Context context, String gifName) {
		// Asks the network manager whether a transfer under this smiley's key is running; no file
		// is checked.
		return AppGlobals.networkManager.isRunning(getCacheKey(gifName));
	}

	public static Pair<SmileyItem, List<SmileyPack>> getCachedGroup(Context context, int group) {
		// Memory is checked first, then the stored JSON. A missing or unparsable entry returns
		// null and is not kept, so a later call tries again.
		Pair<SmileyItem, List<SmileyPack>> cached = loadedGroups.get(group);
		if (cached == null) {
			String json = PreferenceUtils.getString3(context, getPrefKey(group), null);
			if (json == null) {
				cached = null;
			} else {
				List<SmileyPack> pack = new ArrayList<SmileyPack>();
				SmileyItem item;
				try {
					item = SmileyRequests.parseGroupDetail(pack, json);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				if (item == null) {
					cached = null;
				} else {
					cached = new Pair<SmileyItem, List<SmileyPack>>(item, pack);
					// Only successful parses are kept, and nothing here removes them, so detail
					// saved later does not replace a group already loaded.
					loadedGroups.put(group, cached);
				}
			}
		}
		return cached;
	}

	public static boolean isGroupDownloading(Context context, int group) {
		return AppGlobals.networkManager.isRunning(getGroupCacheKey(group));
	}

	public static boolean isGroupCancelled(Context context, int group) {
		return AppGlobals.networkManager.isCancelled(getGroupCacheKey(group));
	}

	public static void downloadGroupZip(Context context, int group, TransferListener l) {
		// Only registers the listener on the group's transfer key; no task is started here.
		AppGlobals.networkManager.addProgressListener(getGroupCacheKey(group), l);
	}

	public static void addAnimemojiListener(Context context, String animName, TransferListener l) {
		AppGlobals.networkManager.addProgressListener(getCacheKey(animName), l);
	}

	public static void downloadAnimemoji(Context context, SmileyPack animemoji, TransferListener l) {
		MyLog.info("downloadSingleAnimemoji: " + animemoji.toString());
		// Needs both a file path and a non-empty URL; otherwise a warning is logged and nothing
		// starts.
		if (animemoji.hasFile() && !TextUtils.isEmpty(animemoji.getUrl())) {
			AppGlobals.networkManager.startTask(getCacheKey(animemoji.getName()), animemoji.getUrl(), animemoji.getFilePath(), l,
					true, true, true);
		} else {
			MyLog.warn("downloadSingleAnimemoji 无效动态表情");
		}
	}

	public static void downloadGroupGifs(Context context, SmileyItem item, SmileyFileDeleter listener) {
		int group = item.getId();
		// The listener's type is set to the group id before the task starts, so its callbacks know
		// which group they report.
		listener.setType(group);
		AppGlobals.networkManager.startTask(getGroupCacheKey(group), item.getUrl(), getZipPath(group), listener, true,
				true, true);
	}

	/**
	 * @param groupId
	 *            真实ID
	 */
	public static File[] listGroupFiles(Context context, int groupId) {
		String groupNum = getGroupDir(groupId);
		// Returns null when the group directory does not exist or cannot be listed, which
		// getGroupState treats as not downloaded.
		return new File(groupNum).listFiles(new GifFilenameFilter());
	}

	private static String getCacheKey(String animName) {
		// Smiley 16_01 gives AnimemojiManager_16_01, and group 16 gives AnimemojiManager_16
		// through getGroupCacheKey, so both kinds of key share one namespace.
		return String.format(CACHE_KEY_FORMAT, animName);
	}

	/**
	 * 根据真实groupId判断目录里面gif数量及存在性
	 * 
	 * @param groupId
	 *            真实ID
	 */
	public static SmileyDownloadState getGroupState(Context context, int groupId) {
		SmileyDownloadState state = SmileyDownloadState.COMPLETE;
		// A running transfer wins over everything else; only after that are the cached detail and
		// the files checked.
		if (isGroupDownloading(context, groupId)) {
			state = SmileyDownloadState.DOWNLOADING;
		} else {
			Pair<SmileyItem, List<SmileyPack>> group = getCachedGroup(context, groupId);
			if (group == null) {
				state = SmileyDownloadState.NOT_DOWNLOADED;
			} else {
				File[] files = listGroupFiles(context, groupId);
				if (files == null) {
					state = SmileyDownloadState.NOT_DOWNLOADED;
				} else {
					List<SmileyPack> animemojis = group.second;
					Set<String> names = new HashSet<String>();
					// Fewer files than items already means incomplete, but the name check below
					// runs either way.
					if (files.length < animemojis.size()) {
						state = SmileyDownloadState.INCOMPLETE;
					}

					for (File file : files) {
						// File 01.gif in group 16 becomes 16_01.gif, which matches an item named
						// 16_01 once .gif is appended. Any item without a matching file sets
						// INCOMPLETE, and nothing sets COMPLETE again.
						names.add(String.format("%1$d_%2$s", groupId, file.getName()));
					}
					for (SmileyPack animemoji : animemojis) {
						state = names.contains(animemoji.getName() + ".gif") ? state : SmileyDownloadState.INCOMPLETE;
					}
				}
			}
		}
		return state;
	}

	private static final String ZIP_PATH_FORMAT = ROOT_DIR + "%d.zip";

	private static final String CACHE_KEY_FORMAT = "AnimemojiManager_%s";
	/**
	 * Parsed group details keyed by group id, filled only by getCachedGroup.
	 */
	private static SparseArray<Pair<SmileyItem, List<SmileyPack>>> loadedGroups = new SparseArray<Pair<SmileyItem, List<SmileyPack>>>();

	private static final String PREF_KEY_RECENT_USED = "pref_key_recent_used_animemoji";

	public static final String PREF_KEY_PREFIX = "animemoji_prefkey_prefix_%d";

	/**
	 * Group 16 gives animemoji_prefkey_prefix_16, the key that getCachedGroup reads.
	 */
	public static String getPrefKey(int id) {
		return String.format(PREF_KEY_PREFIX, id);
	}

	private static String getGroupCacheKey(int groupId) {
		return String.format(CACHE_KEY_FORMAT, String.valueOf(groupId));
	}

	public static void saveGroupItem(Context context, SmileyItem item) {
		// Stores the item's local path string under the group's key, and getCachedGroup later
		// parses that string as group detail JSON; the in-memory map is not touched.
		PreferenceUtils.putString(context, getPrefKey(item.getId()), item.getLocalPath());
	}

	public static void saveRecentUsed(LinkedList<SmileyPack> list) {
		StringBuffer name = new StringBuffer();
		// Null entries are skipped and every name gets a trailing semicolon, so 16_01 and 9_02 are
		// stored as 16_01;9_02; .
		for (SmileyPack animemoji : list) {
			if (animemoji != null) {
				name.append(animemoji.getName());
				name.append(";");
			}
		}
		PreferenceUtils.putString(AppGlobals.getApplication(), PREF_KEY_RECENT_USED, name.toString());
	}

	public static LinkedList<SmileyPack> loadRecentUsed() {
		LinkedList<SmileyPack> recents = new LinkedList<SmileyPack>();
		CommonApplication application = AppGlobals.getApplication();
		String recentStr = PreferenceUtils.getString3(application, PREF_KEY_RECENT_USED, null);
		if (recentStr != null) {
			// split drops the trailing empty piece, and names that findAnimemoji can no longer
			// resolve are dropped, keeping the stored order.
			for (String name : recentStr.split(";")) {
				if (findAnimemoji(application, name) != null) {
					recents.add(findAnimemoji(application, name));
				}
			}
		}
		return recents;
	}
}
