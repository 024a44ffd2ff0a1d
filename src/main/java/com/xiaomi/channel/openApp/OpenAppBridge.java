/*
 * Connects a web page shown in OpenAppWebView to native features, choosing a module by the request
 * URI's last path segment. Modules in mapModuleType's type three launch an activity for result
 * (handleResourceIntent), type one opens a screen directly (openFromUri), and the type-four names
 * are run at once by dispatchUri. Before an activity is launched, the invoke id and a
 * RequestCallback parsed from the URI go into the static pendingParams map. handleActivityResult
 * takes them back out and routes the result by request code, usually to an upload through
 * OpenAppFetchTask or to a JSON reply. Every outcome reaches the page through sendStatusIntent as
 * a string array of invoke id, module, status and optional payload, and the static fields shared
 * by all calls mean only one pending request is held at a time.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.common.account.XiaoMiJID;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.controls.GuideFindBlurActivity;
import com.xiaomi.channel.common.controls.GuideFindUniversityControlActivity;
import com.xiaomi.channel.common.controls.gif_record.GIFDataModel;
import com.xiaomi.channel.common.controls.gif_record.XMGIFRecorderActivity;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.FileUploader;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.ProgressListener;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.ui.AudioRecordActivity;
import com.xiaomi.channel.ui.ComposeMessageActivity;
import com.xiaomi.channel.ui.HandWriteActivity;
import com.xiaomi.channel.ui.RecipientsListActivity;
import com.xiaomi.channel.ui.RecipientsSelectActivity;
import com.xiaomi.channel.ui.SelectGroupMemberActivity;
import com.xiaomi.channel.ui.ShowPicToSubmitOrCancel;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel.util.MLCommonUtils;
import com.xiaomi.channel.util.SmsUtils;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; all shared state lives in the static fields below and is read and
 * written by the methods in this class.
 */
public class OpenAppBridge {

	public static final int NO_REQUEST = -100;
	// for startActivityForResult
	public static final int REQUEST_CAMERA = 1000;
	/**
	 * Passed to startActivityForResult in handleResourceIntent and matched again in
	 * handleActivityResult's switch.
	 */
	public static final int REQUEST_PHOTO = 1001;
	public static final int REQUEST_PICTURE_SUBMIT = 1002;
	public static final int REQUEST_RECORDER = 1003;
	public static final int REQUEST_SCHOOL = 1004;
	public static final int REQUEST_COMPANY = 1005;
	public static final int REQUEST_RESERVED_1006 = 1006;
	public static final int REQUEST_FRIEND_LIST = 1007;
	public static final int REQUEST_GROUP_LIST = 1008;
	public static final int REQUEST_CONTACT_LIST = 1009;
	public static final int REQUEST_RESERVED_1010 = 1010;
	public static final int REQUEST_DOODLE = 1011;
	public static final int REQUEST_SMS = 1012;
	public static final int REQUEST_RESERVED_1013 = 1013;
	public static final int REQUEST_GIF = 1014;

	public static final String KEY_ID = "id";

	public static final String ACTION_PLAY = "play";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_RESUME = "resume";

	/**
	 * Status words sent as the third element of the array built for sendStatusIntent.
	 */
	public static final String STATUS_UPLOADING = "uploading";
	public static final String STATUS_COMPLETE = "complete";
	public static final String STATUS_PROCESSING = "processing";
  public static final String STATUS_START = "start";
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_ERROR = "error";
	public static final String ACTION_CONTROL = "control";
	public static final String STATUS_CANCEL = "cancel";
	public static final String STATUS_LOADING = "loading";
	public static final String STATUS_DOWNLOADING = "downloading";
	public static final String STATUS_CHANGE = "change";
	public static final String STATUS_TIMEOUT = "timeout";

	// JS(client server) transfer: KEY
	public static final String KEY_ACTION = "action";
	/**
	 * JSON keys used in the result payloads built by the friend, contact and user-profile
	 * handlers.
	 */
	public static final String KEY_RESULT = "result";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_ICON = "icon";
	public static final String KEY_PHONE = "phone";
	/**
	 * Module categories stored in mapModuleType; TYPE_ONE and TYPE_TWO are also compared as the
	 * strings "1" and "2" against the "type" query value in processApi.
	 */
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final String KEY_FILE_PATH = "file_path";
	public static final String KEY_SMS_TEXT = "sms_text";
	public static final String KEY_APP_ID = "appID";
	public static final String KEY_MAS = "mas";

	public static final int LEVEL_NONE = 0;

	public static final int LEVEL_ONE = 1;

	public static final int LEVEL_TWO = 2;

	// JS CALLBACK and map with type
	public static final String MODULE_RESOURCE = "resource";
	public static final String MODULE_INIT = "init";
	public static final String MODULE_OPEN_COMPOSE = "open_compose";
	public static final String MODULE_OPEN_NAMECARD = "open_namecard";
	public static final String MODULE_CLOSE_WEBVIEW = "close_webview";
	public static final String MODULE_CLOSE_ANIMATION = "close_animation";
	public static final String MODULE_CAMERA = "camera";
	public static final String MODULE_PHOTO = "photo";
	public static final String MODULE_RECORDER = "recorder";
	public static final String MODULE_LOCATION = "location";

	public static final String MODULE_FRIEND_LIST = "friend_list";
	public static final String MODULE_GROUP_FR_LIST = "group_fr_list";
	public static final String MODULE_CONTACT_LIST = "contact_list";
	public static final String MODULE_SCHOOL = "school";
	public static final String MODULE_COMPANY = "company";
	public static final String MODULE_AUDIO_PLAYER = "audio_player";
	public static final String MODULE_API = "api";
	public static final String MODULE_DOODLE = "doodle";
	public static final String MODULE_SMS = "sms";
	public static final String MODULE_SMILEY = "smiley";
	public static final String MODULE_SINA_BIND = "sina_bind";
	public static final String MODULE_GIF = "gif";

	public static final String MODULE_NETWORK_LISTENER = "network_listener";
	public static final String MODULE_HTTP_PROXY = "httpproxy";
	public static final String MODULE_USER_PROFILE = "user_profile";
	/**
	 * Holds "invokeID" (String) and "paramObj" (RequestCallback) from handleResourceIntent until
	 * handleActivityResult removes them; with fixed keys, a second launch before the first result
	 * overwrites the first request.
	 */
	public static Map<String, Object> pendingParams = new HashMap<String, Object>();
	/**
	 * Reset to -1 by processAudioPlayer before each audio command.
	 */
	public static int lastTimeLength = -1;

	// Map module path with module type
	public static Map<String, Integer> mapModuleType = new HashMap<String, Integer>();
	/**
	 * Invoke id used for every network change report; replaced on each network_listener request
	 * and cleared by sendCancelOrError.
	 */
	public static String currentCallback = null;
	/**
	 * At most one receiver is registered at a time: registerNetworkReceiver creates it only when
	 * this is null, and sendCancelOrError unregisters it and sets it back to null.
	 */
	public static BroadcastReceiver networkReceiver = null;
	static {
		// Keys are URI last path segments. Type one is opened by openFromUri, type three is
		// launched for result by handleResourceIntent, and type four names the modules dispatchUri
		// runs. dispatchIntent returns false for type two, type four and unknown paths.
		mapModuleType.put(MODULE_OPEN_COMPOSE, TYPE_ONE);
		mapModuleType.put(MODULE_OPEN_NAMECARD, TYPE_ONE);

		mapModuleType.put(MODULE_CLOSE_WEBVIEW, TYPE_TWO);
		mapModuleType.put(MODULE_CLOSE_ANIMATION, TYPE_TWO);

		mapModuleType.put(MODULE_CAMERA, TYPE_THREE);
		mapModuleType.put(MODULE_PHOTO, TYPE_THREE);
		mapModuleType.put(MODULE_RECORDER, TYPE_THREE);
		mapModuleType.put(MODULE_FRIEND_LIST, TYPE_THREE);
		mapModuleType.put(MODULE_GROUP_FR_LIST, TYPE_THREE);
		mapModuleType.put(MODULE_CONTACT_LIST, TYPE_THREE);
		mapModuleType.put(MODULE_SINA_BIND, TYPE_THREE);
		mapModuleType.put(MODULE_SMS, TYPE_THREE);
		mapModuleType.put(MODULE_DOODLE, TYPE_THREE);
		mapModuleType.put(MODULE_GIF, TYPE_THREE);

		mapModuleType.put(MODULE_LOCATION, TYPE_FOUR);
		mapModuleType.put(MODULE_AUDIO_PLAYER, TYPE_FOUR);
		mapModuleType.put(MODULE_API, TYPE_FOUR);
		mapModuleType.put(MODULE_NETWORK_LISTENER, TYPE_FOUR);
		mapModuleType.put(MODULE_HTTP_PROXY, TYPE_FOUR);
		mapModuleType.put(MODULE_USER_PROFILE, TYPE_FOUR);
	}

	/**
	 * uri must not be null. A segment missing from the map, or a null segment, gives -1; for
	 * example ".../camera?id=7" gives "camera" and so 3.
	 */
	public static int getModuleType(Uri uri){
		String path = uri.getLastPathSegment();
		Integer type = mapModuleType.get(path);
		return type != null ? type.intValue() : -1;
	}
	/**
	 * Sends no status to the page; it only unregisters the network receiver and clears the
	 * callback id. Call it with the context that was used in registerNetworkReceiver.
	 */
	public static void sendCancelOrError(Context context) {
		if(networkReceiver != null){
			context.unregisterReceiver(networkReceiver);
		}
		networkReceiver = null;
		currentCallback = null;
	}
	/**
	 * Resolves path into {file path, content type} through AttachmentUtil, builds an Attachment
	 * from the file, and for image categories preprocesses and may resize it before uploadFile.
	 * Returns null when the paths cannot be resolved or the upload does not start.
	 */
	public static FileUploader uploadAttachment(Context context, int category,
			int mediaType, String path, ProgressListener listener,
			RequestCallback param) {
		FileUploader uploader = null;
		String[] pathAndContentType = AttachmentUtil.resolveFilePaths(category, path);
		if (pathAndContentType == null) {
			MyLog.warn("failed to get the attachment info: " + path);
		} else {
			File file = new File(pathAndContentType[0]);
			String fileName = file.getName();
			Attachment att = new Attachment(pathAndContentType[1], fileName,
					null, pathAndContentType[0], file.length(), 0);
			// processAttachment leaves the file to upload in att.title, which is why file is
			// replaced with att.title below; on IOException the original file is uploaded instead.
			if (MediaTypeChecker.isImageType(category)) {
				try {
					MLCommonUtils.processAttachment(att, category, mediaType);
					// imageSize has the form "WIDTHxHEIGHT": "640x480" splits into width 640 and
					// height 480. The resize is skipped when the media type of att.url is 17 or
					// when no such size is given.
					if (MediaTypes.getMediaType(att.url) != 17
							&& !TextUtils.isEmpty(param.imageSize)
							&& param.imageSize.contains("x")) {
						String[] wh = param.imageSize.split("x");
						CommonUtils.resizeImage(att.title, Integer.parseInt(wh[0]),
								Integer.parseInt(wh[1]));
					}
					file = new File(att.title);
				} catch (IOException e) {
					MyLog.error("preprocessFile error!!! att = " + att
							+ "messageType = " + category, e);
				}
			}

			// The last argument is true for image categories and becomes uploadFile's instant
			// flag.
			uploader = uploadFile(context, file, pathAndContentType[1],
					listener, param,
					MediaTypeChecker.isImageType(category));
		}

		return uploader;
	}

	/**
	 * Builds the upload URL and the report URL by filling both format strings with the app id and
	 * the account uuid. It sends appid, accesstoken and category=regular as extra parameters and
	 * returns null when upload reports it did not start.
	 */
	public static FileUploader uploadFile(Context context, File gzipedFile,
			String contentType, ProgressListener listener, RequestCallback param,
			boolean instant) {
		String appId = param.appId;
		String token = param.accessToken;
		FileUploader uploader = new FileUploader(context, null);
		// The config key and value come from the page's request through RequestCallback and are
		// handed to the uploader unchanged.
		uploader.setUploadConfig(param.configKey, param.configValue);
		String url = String.format(NetworkEndpoints.UPLOAD_URL_FORMAT, appId,
				XiaoMiAccount.getInstance(context).getUuid());
		String report = String.format(NetworkEndpoints.UPLOAD_REPORT_URL_FORMAT, appId,
				XiaoMiAccount.getInstance(context).getUuid());

		List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
		extraParams.add(new BasicNameValuePair("appid", appId));
		extraParams.add(new BasicNameValuePair("accesstoken", token));

		extraParams.add(new BasicNameValuePair("category", "regular"));
		boolean done = uploader.upload(url, report, gzipedFile, contentType,
				extraParams, listener, instant);

		if (!done) {
			uploader = null;
		}

		return uploader;
	}

  // request the location, the result is called back to JS
	public static void startLocationLookup(Activity activity, String id, String module) {
		// "loading" is sent first so the page knows the lookup has started; PageLoadCallback later
		// reports the location or its failure under the same id and module.
		List<String> paramList = new ArrayList<String>();
		paramList.add(id);
		paramList.add(module);
		paramList.add(STATUS_LOADING);
		OpenAppBridge.sendStatusIntent(activity, paramList);

		LocationFinder geoFinder = new LocationFinder(activity);

		// Low accuracy with a 5000 timeout.
		geoFinder.setHighAccuracy(false);
		geoFinder.setTimeout(5000);
		geoFinder.requestLocation(new PageLoadCallback(activity, id, module));
	}

	// handle result for 1001(Photo), if choose photo is ok, then move to 1002
	public static void handlePickResult(Activity activity, String invokeId,
			String module, int resultCode, Intent data) {
		// A successful pick does not finish the flow: the chosen image opens in
		// ShowPicToSubmitOrCancel under REQUEST_PICTURE_SUBMIT, and handleActivityResult has
		// already restored the pending id and callback so that second result can use them. An OK
		// result with no data Uri reports an error.
		if (android.app.Activity.RESULT_OK == resultCode) {
			Uri uri = data.getData();
			if (uri != null) {
				Intent intent = new Intent(activity, ShowPicToSubmitOrCancel.class);
				intent.setData(uri);
				activity.startActivityForResult(intent, REQUEST_PICTURE_SUBMIT);
			} else {
				sendErrorStatus(activity, invokeId, module);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeId, module);
		} else {
			sendErrorStatus(activity, invokeId, module);
		}
	}

	// upload photo after camera
	public static void handleCameraResult(Activity activity, String invokeId, String module,
			RequestCallback param, int resultCode) {

		// Uploads param.filePath, the camera output path that handleResourceIntent stored in the
		// same RequestCallback before launching the camera; startUpload checks resultCode.
		// Category 2 and media type 2 are passed through unchanged.
		startUpload(activity, invokeId, module, param,  resultCode,
				null, param.filePath, 2,
				2);
	}

	/**
	 * The empty-path check comes before the result-code check, so a missing path always reports
	 * error with "null fileName", whatever the result code. On RESULT_OK it sends "uploading",
	 * then OpenAppFetchTask uploads in the background and reports the outcome. The intent argument
	 * is not read here.
	 */
	public static void startUpload(Activity activity, String invokeId, String module,
			RequestCallback param, int resultCode, Intent intent, String filePath,
			int category, int mediaType) {
		if (TextUtils.isEmpty(filePath)) {
			sendErrorStatus(activity, invokeId, module, "null fileName");
		} else if (Activity.RESULT_OK == resultCode) {
			List<String> paramList = new ArrayList<String>();
			paramList.add(invokeId);
			paramList.add(module);
			paramList.add(STATUS_UPLOADING);
			sendStatusIntent(activity, paramList);
			new OpenAppFetchTask(activity, category, mediaType, filePath, param, invokeId, module).execute(new Void[0]);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeId, module);
		} else {
			sendErrorStatus(activity, invokeId, module);
		}
	}

	/**
	 * Same as the four-argument form with no message, so the array holds only id, module and
	 * "error".
	 */
	public static void sendErrorStatus(Context context, String id,
			String module) {
		sendErrorStatus(context, id, module, null);
	}
	/**
	 * The message becomes a fourth element only when it is non-empty, e.g. {id, "gif", "error",
	 * "not support camera"}.
	 */
	public static void sendErrorStatus(Context context, String id, String module, String message) {
		List<String> paramList = new ArrayList<String>();
		paramList.add(id);
		paramList.add(module);
		paramList.add(STATUS_ERROR);
		if(!TextUtils.isEmpty(message)){
			paramList.add(message);
		}
		OpenAppBridge.sendStatusIntent(context, paramList);
	}

	/**
	 * Reports {id, module, "cancel"} with no payload.
	 */
	public static void sendCancelStatus(Context context, String id,
			String module){
		List<String> paramList = new ArrayList<String>();
		paramList.add(id);
		paramList.add(module);
		paramList.add(STATUS_CANCEL);
		sendStatusIntent(context, paramList);
	}
	/**
	 * 
	 * @param paramList
	 *            <br/>
	 *            <strong>NOTE</strong>: <br/>
	 *            i. paramList[0] is the requestInvokeID.<br/>
	 *            ii. paramList[1] is the module. <br/>
	 *            iii. Others are from paramList[2].
	 */
	public static void sendStatusIntent(Context context, List<String> paramList) {
		// Nothing is queued: while OpenAppWebView.isRunning is false the status is only logged and
		// lost.
		if(!OpenAppWebView.isRunning){
			MyLog.error("OpenAppWebView is dead!!! " + paramList.toString());
			return;
		}
		if(paramList == null || paramList.size() < 2){
			MyLog.d("!!! Oh NO!!! sendStatusIntent paramList is null or size < 2! paramList = "+paramList);
			return;
		}
		
		// The whole list is carried as one String[] extra under "key_js_callback_params" on an
		// intent that starts OpenAppWebView.
		Intent intent = new Intent(context, OpenAppWebView.class);
		intent.putExtra("key_js_callback_params",
				(String[]) paramList.toArray(new String[paramList.size()]));
		context.startActivity(intent);
	}

	/**
	 * Runs the type-four modules at once, without an activity result. Names are matched ignoring
	 * case, and any other path is ignored with no status sent. The location module casts context
	 * to Activity.
	 */
	public static void dispatchUri(Uri uri, Context context) {
		if (uri == null) {
			return;
		}
		String path = uri.getLastPathSegment();
		String id = uri.getQueryParameter(KEY_ID);
		if (MODULE_LOCATION.equalsIgnoreCase(path) )  {
			startLocationLookup((Activity) context, id, MODULE_LOCATION);
		} else if (MODULE_AUDIO_PLAYER.equalsIgnoreCase(path)) {
			processAudioPlayer(context, uri, id, MODULE_AUDIO_PLAYER);
		} else if (MODULE_API.equalsIgnoreCase(path)) {
			processApi(context, uri, id, MODULE_API);
		} else if (MODULE_NETWORK_LISTENER.equalsIgnoreCase(path)) {
			registerNetworkReceiver(context, uri, id, MODULE_NETWORK_LISTENER);
		} else if (MODULE_HTTP_PROXY.equalsIgnoreCase(path)) {
			processHttpProxy(context, uri, id, MODULE_HTTP_PROXY);
		} else if (MODULE_USER_PROFILE.equalsIgnoreCase(path)) {
			processUserProfile(context, uri, id, MODULE_USER_PROFILE);
		}
	}

	// takes the pending invoke id and params and dispatches the result by request code
	public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){
		// Both entries are removed before dispatch so a later result cannot reuse them. The return
		// value is true except after a successful photo pick, whose flow goes on under
		// REQUEST_PICTURE_SUBMIT.
		String invokeID = (String) pendingParams.get("invokeID");
		pendingParams.remove("invokeID");
		RequestCallback callback = (RequestCallback) pendingParams.remove("paramObj");
		boolean done = true;
		switch (requestCode) {
		case OpenAppBridge.REQUEST_FRIEND_LIST:
			handleFriendListResult(activity, invokeID, MODULE_FRIEND_LIST, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_GROUP_LIST:
			handleFriendListResult(activity, invokeID, MODULE_GROUP_FR_LIST, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_CONTACT_LIST:
			handleContactListResult(activity, invokeID, MODULE_CONTACT_LIST, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_PHOTO:
			// handle result for pick photo
			done = resultCode != Activity.RESULT_OK;
			// The pick is followed by a second activity (REQUEST_PICTURE_SUBMIT), so the id and
			// callback are put back for that result.
			pendingParams.put("invokeID", invokeID);
			pendingParams.put("paramObj", callback);
			handlePickResult(activity, invokeID, MODULE_PHOTO, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_PICTURE_SUBMIT:
			handlePhotoResult(activity, invokeID, MODULE_PHOTO, callback, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_CAMERA:
			handleCameraResult(activity, invokeID, MODULE_CAMERA, callback, resultCode);
			break;
		case OpenAppBridge.REQUEST_RECORDER:
			handleRecorderResult(activity, invokeID, MODULE_RECORDER, callback, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_DOODLE:
			handleDoodleResult(activity, invokeID, MODULE_DOODLE, callback, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_SMS:
			handleSmsResult(activity, invokeID, MODULE_SMS, callback, resultCode, intent);
			break;
		case OpenAppBridge.REQUEST_GIF:
			handleGifResult(activity, invokeID, MODULE_GIF, callback, resultCode, intent);
			break;
		default:
			break;
		}
		return done;
	}

	/**
	 * Used for both the friend list and the group-member list. Each account in "ext_sel_recips" is
	 * looked up in BuddyCache and becomes {"uuid","nickname","icon"} inside {"result":[...]}. A
	 * missing or empty selection reports error; a JSON failure reports error and stops.
	 */
	public static void handleFriendListResult(Activity activity, String invokeId, String module,
			int resultCode, Intent intent) {
		if (android.app.Activity.RESULT_OK == resultCode) {
			final String[] units = intent.getStringArrayExtra("ext_sel_recips");
			if (units != null && units.length != 0) {
				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				try {
					for (String unit : units) {
						BuddyEntry entry = BuddyCache.getByAccount(unit, activity);
						JSONObject object = new JSONObject();
						// The cached entry's accountId is turned into the uuid the page receives,
						// not the raw account string from the intent.
						String uuid = JIDUtils.toUuid(entry.accountId);
						object.put(KEY_UUID, uuid);
						object.put(KEY_NICKNAME, entry.getDisplayName());
						object.put(KEY_ICON, entry.photoUrl);
						array.put(object);
					}
					json.put(KEY_RESULT, array);
				} catch (JSONException e) {
					MyLog.d("processFriendList json ERR! units = "+units.toString());
					sendErrorStatus(activity, invokeId, module);
					return;
				}
				List<String> paramList = new ArrayList<String>();
				paramList.add(invokeId);
				paramList.add(module);
				paramList.add(STATUS_COMPLETE);
				// Every double quote is sent with a backslash before it: {"result":[]} goes out as
				// {\"result\":[]}.
				paramList.add(json.toString().replace("\"", "\\\""));
				sendStatusIntent(activity, paramList);
			} else {
				sendErrorStatus(activity, invokeId, module);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeId, module);
		} else {
			sendErrorStatus(activity, invokeId, module);
		}
	}

	/**
	 * Reads the active network and reports type 1 for any mobile variant, 2 for Wi-Fi and 0
	 * otherwise, sent as {currentCallback, module, "change", type}. It is called on each
	 * registration and by the receiver.
	 */
	static void sendNetworkChange(Context context, String module) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// type 0 is sent when there is no connection, or one neither mobile nor Wi-Fi
		int type = 0;
		// A network that is present but not both available and connected keeps type 0.
		if (ni != null && ni.isAvailable() && ni.isConnected()) {
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE
					|| ni.getType() == ConnectivityManager.TYPE_MOBILE_MMS
					|| ni.getType() == ConnectivityManager.TYPE_MOBILE_SUPL
					|| ni.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| ni.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
				type = 1;
			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				type = 2;
			}
		}
		List<String> paramList = new ArrayList<String>();
		paramList.add(currentCallback);
		paramList.add(module);
		paramList.add(STATUS_CHANGE);
		paramList.add(String.valueOf(type));
		sendStatusIntent(context, paramList);
	}

	/**
	 * A null intent gives true. Type one opens the screen and gives true, type three returns
	 * handleResourceIntent's result, and any other type, including -1, gives false; for example
	 * ".../close_webview" (type two) gives false.
	 */
	public static boolean dispatchIntent(Activity activity, Intent intent) {
		boolean done = true;
		if (intent != null) {
			Uri uri = intent.getData();
			int type = OpenAppBridge.getModuleType(uri);
			switch (type) {
			case OpenAppBridge.TYPE_ONE:
				openFromUri(activity, uri);
				break;
			case OpenAppBridge.TYPE_THREE:
				done = handleResourceIntent(activity, intent);
				break;
			default:
				done = false;
				break;
			}
		}
		return done;
	}

	/**
	 * The id is always replaced, so later reports go to the newest caller. An existing receiver is
	 * kept, however, together with the module it was created with. The current network state is
	 * reported at once.
	 */
	public static void registerNetworkReceiver(Context context, Uri uri, String id, String module){
		currentCallback = id;
		if(networkReceiver == null){
			networkReceiver = new ActionBroadcastReceiver(module);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, filter);
		}
		sendNetworkChange(context, module);
	}

	/**
	 * The observer reports playback state under this id and module and carries the "time_length"
	 * value. "play" stops the player and then plays the decoded "url"; "stop" only stops it. Any
	 * other action, e.g. "resume", changes nothing beyond resetting lastTimeLength.
	 */
	public static void processAudioPlayer(final Context context, Uri uri, String invokeId, String module) {
	    lastTimeLength = -1;
	    final String timelen = uri.getQueryParameter("time_length");
	    HandlerObserver observer = HandlerObserver.create(context,
	    		new AudioStateReporter(context, invokeId, module, timelen));
	    String action = uri.getQueryParameter(KEY_ACTION);
	    if (ACTION_PLAY.equalsIgnoreCase(action)) {
	    	// Any current playback is stopped before the new url starts.
	    	AudioPlayer.getInstance(context).stop();
	    	 // URLDecoder does decode %XX and "+"
	    	final String url = java.net.URLDecoder.decode(uri.getQueryParameter("url"));
	    	AudioPlayer.getInstance(context).play(url, observer);

	    } else if (ACTION_STOP.equalsIgnoreCase(action)) {
	    	AudioPlayer.getInstance(context).stop();
	    }
	}

	/**
	 * Proxies an HTTP request for the page through HttpRequestTask and reports the response under
	 * this id and module. With miapp=1 the url is a path on the API host, and v3 paths also get
	 * the user's uuid. Parameters come from the target url's query for GET and from the decoded
	 * "params" value otherwise. A positive "timeout" schedules a TimeoutCanceller for the task.
	 */
	public static void processHttpProxy(Context context, Uri uri, String id, String module){
		String sdk = uri.getQueryParameter("miapp");
		boolean isOwnService = false;
		// Only the exact value "1" (ignoring case) marks a request to the app's own service; a
		// missing or other value treats url as a full address.
		if(!TextUtils.isEmpty(sdk) && sdk.equalsIgnoreCase("1")){
			isOwnService = true;
		}
		String methodStr = uri.getQueryParameter("method");
		// A missing method means "get"; any other method is lowercased, e.g. "POST" becomes
		// "post".
		String method = TextUtils.isEmpty(methodStr) ? "get" : methodStr.toLowerCase();
		String targetUrl = java.net.URLDecoder.decode(uri.getQueryParameter("url"));
		Uri targetUri = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String query = method.equalsIgnoreCase("get") ? Uri.parse(targetUrl).getQuery()
				: java.net.URLDecoder.decode(uri.getQueryParameter("params"));
		if (!TextUtils.isEmpty(query)) {
			String[] pvArray = query.split("&");
			for (String pv : pvArray) {
				// Pairs without an "=" are dropped, and only the first two parts are kept: "a=b=c"
				// gives ("a","b") and "flag" is skipped.
				String[] pair = pv.split("=");
				if(pair.length >= 2){
					params.add(new BasicNameValuePair(pair[0], pair[1]));
				}
			}
		}
		boolean hasV3Info = false;
		if (isOwnService) {
			targetUrl = "http://" + NetworkEndpoints.API_HOST + targetUrl;
			if (method.equalsIgnoreCase("get")) {
				Uri.Builder builder = Uri.parse(targetUrl).buildUpon();
				// The query is stripped from GET URLs because its pairs are already in params and
				// are sent separately.
				builder.encodedQuery(null);
				targetUri = builder.build();
				targetUrl = targetUri.toString();
			}
		}
		// Parsed again for all requests so that non-own-service URLs also get a Uri.
		targetUri = Uri.parse(targetUrl);
		hasV3Info = isOwnService ? hasV3Version(targetUri) : false;
		// For v3 own-service calls a uuid parameter is added only when the page did not supply
		// one.
		if(isOwnService && hasV3Info){
			boolean uuidExist = false;
			//check uuid exist or not
			for(NameValuePair pair : params){
				if(pair.getName().equals("uuid")){
					uuidExist = true;
					break;
				}
			}
			//add uuid
			if(!uuidExist){
				params.add(new BasicNameValuePair("uuid", String.valueOf(XiaoMiAccount.getInstance(context).getUuid())));
			}
		}

		// A missing timeout gives 0, which schedules no canceller.
		String timeoutStr = uri.getQueryParameter("timeout");
		int timeout = TextUtils.isEmpty(timeoutStr) ? 0 : Integer.parseInt(timeoutStr, 10);

		//http request
		AsyncTask<Void, Integer, String> task = new HttpRequestTask(isOwnService, method, hasV3Info, targetUri,
				params, context, id, module);
		task.execute();

		if(timeout > 0){
			// The shared Handler is created on the first timed request and binds to the calling
			// thread's Looper; the canceller fires after timeout milliseconds.
			if(timeoutHandler == null){
				timeoutHandler = new Handler();
			}
			//add time out canceller
			timeoutHandler.postDelayed(new TimeoutCanceller(task, id, module, context), timeout);
		}
	}

	/**
	 * Shared by every proxy request that has a timeout; null until the first such request.
	 */
	private static Handler timeoutHandler = null;

	/**
	 * Replies "complete" with the signed-in account's uuid and nickname, plus two fields read from
	 * the account's buddy detail. The first entry of getNames() becomes "icon" (empty string when
	 * there is none) and getGroupName() becomes "sex". A JSONException only logs, and the object
	 * built so far is still sent.
	 */
	public static void processUserProfile(Context context, Uri uri, String id, String module){
		XiaoMiJID account = XiaoMiAccount.getInstance(context);
		BuddyEntryDetail entryDetail = WifiMessage$Buddy.getDetailByAccount(account.getAccountName(), context);
    JSONObject json = new JSONObject();
		try{
			json.put(KEY_UUID, account.getUuid());
			json.put(KEY_NICKNAME, account.getNickname());
			String icon = null;
			if(entryDetail.getNames() != null && entryDetail.getNames().size() > 0){
				icon = (String) entryDetail.getNames().get(0);
			}
			json.put(KEY_ICON, icon == null ? "" : icon);
			json.put("sex", entryDetail.getGroupName());
		}catch(JSONException e){
			MyLog.warn("error in json processUserProfile");
		}
		String result = json.toString().replace("\"", "\\\"");
		List<String> paramList = new ArrayList<String>();
		paramList.add(id);
		paramList.add(module);
		paramList.add(STATUS_COMPLETE);
		paramList.add(result);
		sendStatusIntent(context, paramList);
	}

	/**
	 * Calls an API from the "url" and "type" query values through ApiRequestTask. The url's query
	 * pairs become params, and uuid is always added ("0" without an account). Types "1" and "2"
	 * must target API_HOST: type "1" adds the signature "s", and type "2" adds "s", signed with
	 * the account's security key, and "token". Other types are sent unsigned and with no host
	 * check.
	 */
	public static void processApi(Context context, Uri uri, String id, String module) {
		String v3Base = uri.getQueryParameter("url");
		String v3Type = uri.getQueryParameter("type");
		Uri tempUri = Uri.parse(v3Base);
		
		String query = tempUri.getQuery();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(query)) {
			String[] pvArray = query.split("&");
			for (String pv : pvArray) {
				String[] pair = pv.split("=");
				if (pair.length >= 2) {
					params.add(new BasicNameValuePair(pair[0], pair[1]));
				}
			}
		}
		String uuid = XiaoMiAccount.getInstance(context) == null ? "0" : XiaoMiAccount.getInstance(context).getUuid();
		// A type "2" call without a signed-in user only sets the login-required flag; the request
		// still goes ahead.
		if(v3Type.equals(TYPE_TWO+"") && uuid.equals("0")){
			MyLog.d("v3 but user not login!!!!!"+uri);

			CommonUtils.setLoginRequired(true);
		}
		// uuid is added before signing, so it is included in the signature for types "1" and "2".
		params.add(new BasicNameValuePair("uuid", uuid));
		// A host mismatch reports error and sends nothing.
		if ((v3Type.equalsIgnoreCase(TYPE_ONE + "") || v3Type.equalsIgnoreCase(TYPE_TWO + ""))
				&& !isApiHost(tempUri)) {
			MyLog.warn("api request to unexpected host: " + tempUri.getAuthority());
			sendErrorStatus(context, id, module);
			return;
		}
		Uri.Builder builder = tempUri.buildUpon();
		// Each value is both kept in params and appended to the URL query, so both hold s (and
		// token for type "2").
		if (v3Type.equalsIgnoreCase(TYPE_ONE + "")) {
			String sign = HttpRequestHelper.getSign(params);
			params.add(new BasicNameValuePair("s", sign));
			builder.appendQueryParameter("s", sign);
		} else if (v3Type.equalsIgnoreCase(TYPE_TWO + "")) {
			if(XiaoMiAccount.getInstance(context) == null){
				sendErrorStatus(context, id, module);
				return;
			}
			String sign = HttpRequestHelper.getSignWithKey(params, XiaoMiAccount.getInstance(context).getSecurityKey());
			String token = XiaoMiAccount.getInstance(context).getToken();

			params.add(new BasicNameValuePair("s", sign));
			params.add(new BasicNameValuePair("token", token));

			builder.appendQueryParameter("s", sign);
			builder.appendQueryParameter("token", token);
		}
		tempUri = builder.build();
		AsyncTask<Void, Integer, String> task = new ApiRequestTask(v3Type, tempUri, params, context, id, module);
		task.execute();

	}

	/**
	 * getAuthority includes any port or user info, so "host:8080" does not match a bare API_HOST.
	 */
	private static boolean isApiHost(Uri uri) {
		String authority = uri.getAuthority();
		return authority != null && authority.equalsIgnoreCase(NetworkEndpoints.API_HOST);
	}

	/**
	 * True when the first or second path segment starts with "v3", ignoring case: "/v3/x" and
	 * "/api/v3x/y" give true, "/a/b/v3" and an empty path give false.
	 */
	private static boolean hasV3Version(Uri tempUri){
		String[] pathes = tempUri.getPathSegments().toArray(new String[0]);
		if(pathes.length >0){
			if(pathes[0].toLowerCase().startsWith("v3")) {
				return true;
			} else if (pathes.length > 1){
				return pathes[1].toLowerCase().startsWith("v3");
			}
		}
		return false;
	}
	/**
	 * Launches the activity for a "resource" module and returns false once the URI has an
	 * authority, whether or not anything was launched. A null intent or an empty authority returns
	 * true. The doodle and gif checks also return true early. The id and the parsed callback are
	 * stored in pendingParams before the module is checked, so even an unsupported path replaces
	 * the pending request.
	 */
	public static boolean handleResourceIntent(Activity activity, Intent intent) {
		boolean curTask = true;
		if (intent != null) {
			Uri uri = intent.getData();
			String authority = uri.getAuthority();
			String path = uri.getLastPathSegment();
			if (!TextUtils.isEmpty(authority)) {
				String id = uri.getQueryParameter(KEY_ID);
				// The RequestCallback stored here is the same object later handed to the result
				// handler, so filePath values set on it below are seen when the result returns.
				pendingParams.put("invokeID", id);
				RequestCallback param = RequestCallback.fromUri(uri);
				pendingParams.put("paramObj", param);
				if (MODULE_RESOURCE.equalsIgnoreCase(authority)) {
					if (MODULE_CAMERA.equalsIgnoreCase(path)) {
						Intent cameraPick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The output file is named by the current millisecond under external
						// storage plus Constants.appDir; its parent is created if missing and an
						// old file of that name is deleted.
						File file = new File(Environment
								.getExternalStorageDirectory() + Constants.appDir + "/" + System.currentTimeMillis() + ".jpg");
						final File parentFile = file.getParentFile();
						if (!parentFile.exists() || !parentFile.isDirectory()) {
							parentFile.mkdirs();
						}
						if (file.exists()) {
							file.delete();
						}
						param.filePath = file.toString();
						cameraPick.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						// Make sure the Intent is available before we send it
						if (!CommonUtils.isIntentAvailable(activity, cameraPick)) {
							Toast.makeText(activity,
									R.string.unsupported_intent,
									Toast.LENGTH_SHORT).show();
						} else {
							activity.startActivityForResult(cameraPick, REQUEST_CAMERA);
						}
					} else if (MODULE_PHOTO.equalsIgnoreCase(path)) {
						// The image chooser's result comes back as REQUEST_PHOTO and goes through
						// handlePickResult.
						Intent photoPick = new Intent(Intent.ACTION_PICK);
						photoPick.setType("image/*");
						if (!CommonUtils.isIntentAvailable(activity, photoPick)) {
							Toast.makeText(activity,
									R.string.unsupported_intent,
									Toast.LENGTH_SHORT).show();
						} else {
							activity.startActivityForResult(Intent.createChooser(photoPick, activity
									.getString(R.string.choose_one)),
									REQUEST_PHOTO);
						}
					} else if (MODULE_SCHOOL.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity,GuideFindUniversityControlActivity.class);
						i.putExtra("extra_title",
										R.string.namecard_change_university);
						activity.startActivityForResult(i, REQUEST_SCHOOL);

					} else if (MODULE_COMPANY.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity, GuideFindBlurActivity.class);
						i.putExtra("type", 2);
						activity.startActivityForResult(i, REQUEST_COMPANY);
					} else if (MODULE_RECORDER.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity, AudioRecordActivity.class);
						i.putExtra(AudioRecordActivity.showEditExtraKey, false);
						activity.startActivityForResult(i, REQUEST_RECORDER);
					} else if (MODULE_FRIEND_LIST.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity,
								RecipientsSelectActivity.class);
						i.putExtra("extra_selected_types",
								new int[] { 2 });
						i.putExtra("extra_selected_modes",
								new int[] { 1 });
						activity.startActivityForResult(i, REQUEST_FRIEND_LIST);
					} else if (MODULE_GROUP_FR_LIST.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity,
								SelectGroupMemberActivity.class);
						// group_id is passed to the activity as given, even when empty or missing.
						String groupId = uri.getQueryParameter("group_id");
						if (!TextUtils.isEmpty(groupId)) {
							BuddyEntry buddy = BuddyCache.getByAccount(groupId, activity);
							if (buddy == null) {
							}
						}
						i.putExtra("group_id", groupId);
						activity.startActivityForResult(i, REQUEST_GROUP_LIST);
					} else if (MODULE_CONTACT_LIST.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity,
								RecipientsListActivity.class);
						i.putExtra("extra_select_contact_fr", true);
						i.putExtra("title",R.string.select_contact_friends);
						i.putExtra("subtitle",R.string.select_contact_good_friends);
						activity.startActivityForResult(i,
								REQUEST_CONTACT_LIST);
					} else if (MODULE_SINA_BIND.equalsIgnoreCase(path)) {
						// Binding is started through the application's binder with its bind type;
						// no activity is launched for a result and no status is sent here.
						CommonApplication app = AppGlobals.getApplication();
						String type = app.getBindType();
						app.getSinaBinder().bind(activity, type);
					} else if (MODULE_AUDIO_PLAYER.equalsIgnoreCase(path)){

					}else if (MODULE_SMS.equalsIgnoreCase(path)) {
						Intent i = new Intent(activity, RecipientsListActivity.class);
						i.putExtra("recipient_type", 2);
						i.putExtra("title", R.string.send_sms);
						i.putExtra("subtitle",R.string.select_contact_friends);
						activity.startActivityForResult(i, REQUEST_SMS);
					} else if (MODULE_SMILEY.equalsIgnoreCase(path)) {
					} else if (MODULE_DOODLE.equalsIgnoreCase(path)) {
						// A "mas" value is required but not passed on; without it the request
						// returns true with only a log line and no status. Only "url" goes to
						// HandWriteActivity.
						String mas = uri.getQueryParameter(KEY_MAS);
						if(TextUtils.isEmpty(mas)){
							MyLog.error("doodle mas is null!!!");
							return true;
						}
						Intent i = new Intent(activity, HandWriteActivity.class);
						i.putExtra("ext_img_url", uri.getQueryParameter("url"));
						activity.startActivityForResult(i, REQUEST_DOODLE);
					} else if(MODULE_GIF.equalsIgnoreCase(path)){
						// An unmounted SD card or a device without a camera shows a toast and
						// sends an error status before returning true.
						if (CommonUtils.isSdCardUnmounted()) {
							Toast.makeText(activity, R.string.sdcard_unmounted_download_disabled,
									Toast.LENGTH_SHORT).show();
							sendErrorStatus(activity, id, MODULE_GIF);
							return true;
						} else if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
							Toast.makeText(activity, R.string.gif_not_support_camera_msg,
									Toast.LENGTH_SHORT).show();
							sendErrorStatus(activity, id, MODULE_GIF, "not support camera");
							return true;
						}
						File file = new File(Constants.imagesDir);
						if (!file.exists() || file.isFile()) {
							file.mkdirs();
						}
						StringBuilder gifFile = new StringBuilder();
						gifFile.append(file);
						gifFile.append(File.separator);
						// The file name is the day formatted as yyyyMMdd plus ".gif", so a second
						// recording on the same day reuses the same path.
						gifFile.append(DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString());
						gifFile.append(".gif");
						// The path is given both to GIFDataModel, for the recorder, and to
						// param.filePath, which handleGifResult later uploads.
						GIFDataModel.getInstance().outputPath = gifFile.toString();
						param.filePath = gifFile.toString();
						//call XMGIFRecorderActivity
						Intent i = new Intent(activity, XMGIFRecorderActivity.class);
						activity.startActivityForResult(i, REQUEST_GIF);
					} else {
						MyLog.d("未对此模块提供支持 path = " + path);
					}
				}
				// Every branch that reaches here returns false, including unsupported paths that
				// launch nothing.
				return false;
			}
		}
		return curTask;
	}

	/**
	 * Result code 0 is Activity.RESULT_CANCELED. Otherwise the drawing's path is read from
	 * HandWriteActivity.extPath; a null intent gives a null path, which startUpload reports as
	 * "null fileName".
	 */
	public static void handleDoodleResult(Activity activity, String invokeID,
			String module, RequestCallback param, int resultCode, Intent intent) {
		if (resultCode == 0) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			String imgUrl = intent != null ? intent.getStringExtra(HandWriteActivity.extPath)
					:null;
			startUpload(activity, invokeID, module, param,
					resultCode, intent, imgUrl, 2, 2);
		}

	}

	/**
	 * On success it sends the decoded smsText to the recipients in "recipients_result" and reports
	 * nothing to the page. Any decode failure, including a null smsText, sends the fixed text
	 * "application error" instead.
	 */
	public static void handleSmsResult(Activity activity, String invokeID,
			String module, RequestCallback param, int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			String sel = intent.getStringExtra("recipients_result");
			String sms = null;
			try {
				sms = java.net.URLDecoder.decode(param.smsText);
			} catch (Exception e) {
				sms = "application error";
			}
			SmsUtils.sendSms(activity, sel, sms);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			sendErrorStatus(activity, invokeID, module);
		}

	}

	/**
	 * Uploads the path chosen before launch in handleResourceIntent. Result codes other than
	 * cancel or OK reach startUpload, which reports them as errors.
	 */
	public static void handleGifResult(Activity activity, String invokeID,
			String module, RequestCallback param, int resultCode, Intent intent) {
		if (resultCode == 0) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			startUpload(activity, invokeID, module, param, resultCode, intent, param.filePath, 2, 2);
		}
	}

	/**
	 * On RESULT_OK it reports "complete" with no payload; cancel and every other code map to
	 * cancel and error.
	 */
	public static void handleCompleteResult(Activity activity, String invokeID, String module,
			int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			List<String> paramList = new ArrayList<String>();
			paramList.add(invokeID);
			paramList.add(module);
			paramList.add(STATUS_COMPLETE);
			sendStatusIntent(activity, paramList);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			sendErrorStatus(activity, invokeID, module);
		}
	}

	/**
	 * Resolves the picked Uri to a file path, with category 2. With no fileTypes limit, or no
	 * resolvable path, it uploads at once, and an empty path becomes an error. Otherwise the text
	 * after the last dot must occur within fileTypes: with "jpg,png", "/a/b.png" uploads while
	 * "/a/b.gif" only shows a toast and sends no status.
	 */
	public static void handlePhotoResult(Activity activity, String invokeID, String module,  RequestCallback param, int resultCode, Intent intent) {
		if (resultCode == 0) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			String pathSrc = null;
			if(intent!=null){
				String[] szImgInfo = AttachmentUtil.resolveUriPaths(activity,
						2, intent.getData());
				pathSrc = szImgInfo!=null?szImgInfo[0]:null;
			}
			if (TextUtils.isEmpty(param.fileTypes) || TextUtils.isEmpty(pathSrc)) {
				startUpload(activity, invokeID, module, param, resultCode, intent, pathSrc,
						2, 1);
			} else {
				String subString = pathSrc.substring(pathSrc.lastIndexOf(".") + 1);
				if (param.fileTypes.contains(subString)) {
					startUpload(activity, invokeID, module, param, resultCode, intent, pathSrc,
							2, 1);
				} else {
					Toast.makeText(
							activity,
							activity.getString(R.string.please_upload_suppoted_file, "."+param.fileTypes),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK uploads; the recording's path is the title of the Attachment in
	 * AudioRecordActivity.retAudioExtraKey, uploaded with category 10 and media type -1.
	 */
	public static void handleRecorderResult(Activity activity,
			String invokeID, String module, RequestCallback param,
			int resultCode, Intent intent) {
		if (resultCode == 0) {
			sendCancelStatus(activity, invokeID, module);
		} else if (resultCode != Activity.RESULT_OK) {
			sendErrorStatus(activity, invokeID, module);
		} else {
			startUpload(activity, invokeID, module, param, resultCode, intent, ((Attachment)intent.getSerializableExtra(AudioRecordActivity.retAudioExtraKey)).title, 10, -1);
		}
	}

	/**
	 * Reads the ResultUnit array under "recipients_result" and sends
	 * {"result":[{"nickname","phone"}, ...]} as "complete", quotes escaped as in
	 * handleFriendListResult. An empty or missing array reports error.
	 */
	public static void handleContactListResult(Activity activity,
			String invokeID, String module, int resultCode, Intent intent) {
		if (Activity.RESULT_OK == resultCode) {
			Parcelable[] array = intent
					.getParcelableArrayExtra("recipients_result");
			if (array != null && array.length != 0) {
				JSONObject json = new JSONObject();
				JSONArray jsArray = new JSONArray();
				try {
					for (Parcelable p : array) {
						com.xiaomi.channel.ui.RecipientsListActivity.ResultUnit unit = (com.xiaomi.channel.ui.RecipientsListActivity.ResultUnit) p;
						JSONObject object = new JSONObject();
						object.put(KEY_NICKNAME, unit.number);
						object.put(KEY_PHONE, unit.displayName);
						jsArray.put(object);
					}
					json.put(KEY_RESULT, jsArray);
				} catch (JSONException e) {
					MyLog.d("processContactList json ERR! units = " + array.toString());
					sendErrorStatus(activity, invokeID, module);
					return;
				}
				List<String> paramList = new ArrayList<String>();
				paramList.add(invokeID);
				paramList.add(module);
				paramList.add(STATUS_COMPLETE);
				paramList.add(json.toString().replace("\"", "\\\""));
				sendStatusIntent(activity, paramList);
			} else {
				sendErrorStatus(activity, invokeID, module);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			sendCancelStatus(activity, invokeID, module);
		} else {
			sendErrorStatus(activity, invokeID, module);
		}
	}

	/**
	 * For both modules the uuid query value is turned into a full JID; an empty uuid does nothing.
	 * open_compose gets or creates the buddy row for that JID and opens a compose screen for the
	 * row's account, while open_namecard passes the JID as "account" to NameCardActivity.
	 */
	public static void openFromUri(Context context, Uri uri) {
		String path = uri.getLastPathSegment();
		if (MODULE_OPEN_COMPOSE.equalsIgnoreCase(path)) {
			String uuid = uri.getQueryParameter(KEY_UUID);
			if (!TextUtils.isEmpty(uuid)) {
				String account = JIDUtils.toFullJid(uuid);
				long id = WifiMessage$Buddy.getOrCreateBuddyId(account, context, true);
				BuddyEntryDetail detail = WifiMessage$Buddy.getDetailById(id, context);
				context.startActivity(ComposeMessageActivity.createIntent(context, detail.entry.accountId));
			}
		} else if (MODULE_OPEN_NAMECARD.equalsIgnoreCase(path)) {
			String uuid = uri.getQueryParameter(KEY_UUID);
			if (!TextUtils.isEmpty(uuid)) {
				Intent intent = new Intent(context, NameCardActivity.class);
				intent.putExtra("account", JIDUtils.toFullJid(uuid));
				context.startActivity(intent);
			}
		}
	}

}
