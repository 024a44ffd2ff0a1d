/*
 * Uploads one file to a server, either in a single request or as a chain of fixed-size byte
 * ranges, and can first try to finish by sending only the file's digest. upload and
 * uploadPreferInstant check the cancel and pause flags, optionally try a digest request, then go
 * through uploadWithResume, which guards the path against concurrent uploads and calls
 * uploadWithSlices. uploadWithSlices sends the first range with uploadFileRequest to obtain tmpId,
 * hostingServer and downUrl, then each later range with uploadBlock, and the last range carries
 * the file's crc32 and names. Two static collections, shared by all instances, hold resume
 * checkpoints and in-progress paths by absolute path; results are read back through the getters.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is used to upload a file. it will split the file into many small blocks, and then upload the blocks.
 *
 */
public class FileUploader {

  /**
   * Used for the network-speed check, the user id and the auth parameters of every request.
   */
  private final Context context;
  /**
   * Sent as the "to" request parameter when not empty; the slave-mode constructor passes
   * DEFAULT_TYPE.
   */
  private final String fileType;


  /**
   * Each failure raises retryCount and the upload gives up when it reaches 3, so a block is tried
   * at most three times.
   */
  private static final int MAX_RETRY_TIMES = 3;
  /**
   * Shared by the first-block loop and the later-block loop; it resets only after a later block
   * succeeds, so failures on the first block count against the second.
   */
  private int retryCount = 0;


  /**
   * Set only by setThumbSizes; when true and the mime type contains "image", addFileParams sends a
   * thumbsize parameter.
   */
  private boolean thumbEnabled = false;
  private String thumbSize1;
  private String thumbSize2;


  /**
   * Set when a block reply is S=Err with R=404; uploadWithSlices then stops, and uploadWithResume
   * drops the checkpoint and starts once more from byte zero.
   */
  private boolean needFullRetry = false;

  // an upload setting the caller names, sent as one more request parameter
  private String configKey;
  /**
   * Sent only when configKey is not empty.
   */
  private String configValue;


  // file block size. will be 20480 : 131072
  private long blockSize = SMALL_BLOCK_SIZE;
  public static final long LARGE_BLOCK_SIZE = 131072; // 128K
  public static final long SMALL_BLOCK_SIZE = 20480;

  /**
   * File type the slave-mode constructor passes on, sent as "to".
   */
  public static final String DEFAULT_TYPE = "ico";

  /**
   * Server session id of a sliced upload, from the first-block reply or a checkpoint; uploadBlock
   * refuses to run while it or hostingServer is empty.
   */
  private String tmpId;

  /**
   * Echoed back as _hostingserver with every later block.
   */
  private String hostingServer;
  /**
   * From the first-block reply's down.url; kept in checkpoints and returned by getUploadInfo for a
   * partial upload.
   */
  private String downUrl;
  /**
   * Result values filled from the final reply of an upload or from the primary digest reply,
   * mostly read with optString, which yields an empty string for a missing key.
   */
  private String resId;
  private String link;
  private String realLink;
  private String thumbLink;
  private String thumbLink1;
  private String thumbLink2;
  private String mp3Link;

  /**
   * Raw text of the final successful reply; isUploaded is true once it is non-empty.
   */
  private String responseJson;

  /**
   * cancelled is never cleared, so after cancel every later upload, uploadPreferInstant and
   * uploadWithResume call on this instance returns false.
   */
  private boolean cancelled;
  /**
   * paused is cleared only when uploadWithSlices notices it after a completed block; a pause seen
   * elsewhere stays set and makes later upload calls return false at once.
   */
  private boolean paused;
  // the file this uploader sent completely last
  private String uploadedFilePath;

  /*
  * save the upload checkpoint.
  * the key is absoluteFilePath, and the value is UploadCheckpoint objects.
  */
  private static ConcurrentHashMap<String, UploadCheckpoint> uploadStates =
      new ConcurrentHashMap<String, UploadCheckpoint>();

  /**
   * Absolute paths with an upload in progress across all instances; uploadWithResume refuses a
   * path already here, and removes it on each of its exits after adding it.
   */
  private static Set<String> uploadingFiles = Collections.synchronizedSet(new HashSet<String>());

  /**
   * The caller's listener for the current upload; uploadWithSlices stores it before sending, and
   * the per-request wrapper callbacks forward to it.
   */
  ProgressListener callback;

  public FileUploader(Context context, String fileType) {
    this.context = context;
    this.fileType = fileType;
    cancelled = false;
    paused = false;

    // Block size is fixed here at construction from the network speed: 131072 bytes on a fast
    // network, 20480 otherwise; setBlockSize can override it.
    if (CommonUtils.isFastNetwork(context)) {
      blockSize = LARGE_BLOCK_SIZE;
    } else {
      blockSize = SMALL_BLOCK_SIZE;
    }
  }

  /**
   * Sent as the "slave" parameter of the digest request in tryInstantUploadSlave; defaults to 1,
   * the MODE_SECONDARY value.
   */
  private int slaveMode = 1;
  public static final int MODE_PRIMARY = 0;
  public static final int MODE_SECONDARY = 1;
  /**
   * @param context  Android Context
   * @param slaveMode 存储主次模式
   */
  public FileUploader(Context context, int slaveMode) {
    this(context, DEFAULT_TYPE);
    this.slaveMode = slaveMode;
  }

  /**
   * Adds "to" = fileType unless fileType is empty or the list already has a "to" entry, so calling
   * it twice on one list adds it once.
   */
  private void addToParams(List<NameValuePair> paramList) {
    if (!TextUtils.isEmpty(fileType)) {
      for (NameValuePair param : paramList) {
        if ("to".equals(param.getName())) {
          return;
        }
      }

      paramList.add(new BasicNameValuePair("to", fileType));
    }
  }

  /**
   * Adds the whole-file parameters: "to", crc32 of the whole file, mime type, file name, the
   * optional config pair and, for images with thumbnails enabled, thumbsize. Returns false if
   * reading the file for the CRC fails, with only "to" added by then.
   */
  private boolean addFileParams(File file, String mimeType, List<NameValuePair> paramList) {
    addToParams(paramList);
    try {
      int crc = CommonUtils.getFileCrc32(file);
      paramList.add(new BasicNameValuePair("crc32", String.valueOf(crc)));
    } catch (IOException e) {
      return false;
    }
    paramList.add(new BasicNameValuePair("mt", mimeType));
    paramList.add(new BasicNameValuePair("fn", file.getName()));
    if (!TextUtils.isEmpty(configKey)) {
      paramList.add(new BasicNameValuePair(configKey, configValue));
    }
    // With thumbSize1 "100" and thumbSize2 "200" this sends thumbsize=100,200; with only
    // thumbSize1 set it sends thumbsize=100.
    if (thumbEnabled && mimeType.contains("image")) {
      String thumbSize = null;
      if (!TextUtils.isEmpty(thumbSize1)) {
        thumbSize = thumbSize1;
      }
      if (!TextUtils.isEmpty(thumbSize2)) {
        thumbSize = thumbSize + ',' + thumbSize2;
      }
      if(!TextUtils.isEmpty(thumbSize)) {
        paramList.add(new BasicNameValuePair("thumbsize", thumbSize));
      }
    }
    return true;
  }

  /*
   * split the file, and upload one block by once.
   * if the upload error happens, retry 3 times at most.
   * if the file is not larger than one block, upload it with one request.
   */
  private boolean uploadWithSlices(String fileUploadUrl, String blockUploadUrl, File file, String mimeType,
                                   List<NameValuePair> extraParams, ProgressListener callback) {
    String absoluteFilePath = file.getAbsolutePath();
    // Stored in the field so BlockUploadCallback and OuterUploadCallback, created per request, can
    // forward to it.
    this.callback = callback;

    // Strictly greater: a file of exactly blockSize bytes goes in one request. Example with
    // blockSize 20480 and a 50000-byte file: the first request sends [0,20480), then blocks
    // [20480,40960) and the last [40960,50000).
    if (file.length() > blockSize) {
      MyLog.log("begin to upload file by silces, size=" + file.length());

      long nextOffset = 0;

      // A saved checkpoint supplies the next offset and the session values; a saved offset of 0
      // still restarts with the first block.
      if (uploadStates.containsKey(absoluteFilePath)) {
        UploadCheckpoint checkpoint = uploadStates.get(absoluteFilePath);
        nextOffset = checkpoint.offset;
        tmpId = checkpoint.tmpId;
        hostingServer = checkpoint.hostingServer;
        downUrl = checkpoint.downUrl;
      }

      // we should upload the first block, and get the tmpId, fileid, etc.
      while (nextOffset == 0 && !uploadFileRequest(fileUploadUrl, file, mimeType, blockSize, false, extraParams)) {
        retryCount++;
        MyLog.info("上传失败，开始第" + retryCount + "次重试");
        // After the third failed attempt the listener gets onComplete and false is returned; no
        // checkpoint is written on this path.
        if (retryCount >= MAX_RETRY_TIMES) {
          MyLog.error("reach max retry times while trying uploading the first block");
          if (this.callback != null) {
            // an error occurs.
            this.callback.onComplete();
          }
          return false;
        }

        // Checked only after a failure, so a cancel or pause waits for the request in flight to
        // end.
        if (cancelled || paused) {
          return false;
        }
      }

      // Moves past the first block when it was just sent; a resumed offset is used as saved.
      if (nextOffset == 0) {
        nextOffset += blockSize;
      }

      if (cancelled || paused) {
        return false;
      }

      boolean isLast;
      while (nextOffset < file.length()) {
        // if it's the last one, complete the upload
        if (nextOffset + blockSize >= file.length()) {
          isLast = true;
        } else {
          isLast = false;
        }

        long end;
        if (isLast) {
          end = file.length();
        } else {
          end = nextOffset + blockSize;
        }

        MyLog.info("开始尝试上传第" + nextOffset / blockSize + "块");

        // uploadBlock sends [nextOffset, end); the last block also carries the whole-file
        // parameters and its reply holds the result links.
        while (!uploadBlock(blockUploadUrl, file, mimeType, nextOffset, end, isLast, extraParams)) {
          // A 404 reply means the session is gone, so retrying this block is pointless; control
          // returns to uploadWithResume to restart from zero.
          if (needFullRetry) {
            return false;
          }
          retryCount++;
          MyLog.info("上传失败，开始第" + retryCount + "次重试");
          if (retryCount >= MAX_RETRY_TIMES) {
            MyLog.error("reach max retry times while trying uploading the block " + nextOffset / blockSize);
            // we should keep the nextOffset, for resuming upload.
            UploadCheckpoint checkpoint;
            // The checkpoint keeps the offset of the failed block, so a later upload of this path
            // resends it with the same tmpId and hostingServer.
            if (!uploadStates.containsKey(file.getAbsolutePath())) {
              checkpoint = new UploadCheckpoint();
              uploadStates.put(file.getAbsolutePath(), checkpoint);
            } else {
              checkpoint = uploadStates.get(file.getAbsolutePath());
            }
            checkpoint.offset = nextOffset;
            checkpoint.hostingServer = hostingServer;
            checkpoint.tmpId = tmpId;
            checkpoint.downUrl = downUrl;

            if (this.callback != null) {
              // an error occurs.
              this.callback.onComplete();
            }
            return false;
          }

          if (cancelled || paused) {
            return false;
          }
        }

        // Reset after each successful block, so each later block gets its own three attempts.
        retryCount = 0;
        // Adding blockSize past a short last block ends the loop, e.g. 40960 + 20480 = 61440 >
        // 50000.
        nextOffset += blockSize;

        if (cancelled) {
          return false;
        }
        // A pause takes effect here, between blocks: the flag is cleared, and if bytes remain a
        // checkpoint at the next offset is saved; if the last block already went, the upload
        // finishes normally.
        if (paused) {
          paused = false;
          if (nextOffset < file.length()) {
            // keep the nextOffset, so a later upload of this file resumes from here.
            UploadCheckpoint checkpoint = uploadStates.get(absoluteFilePath);
            if (checkpoint == null) {
              checkpoint = new UploadCheckpoint();
              uploadStates.put(absoluteFilePath, checkpoint);
            }
            checkpoint.offset = nextOffset;
            checkpoint.hostingServer = hostingServer;
            checkpoint.tmpId = tmpId;
            checkpoint.downUrl = downUrl;
            return false;
          }
        }
      }

      // remove the checkpoint.
      uploadStates.remove(file.getAbsolutePath());

      // On this success path the listener gets onStart, while failure paths in this method use
      // onComplete.
      if (this.callback != null) {
        // upload success.
        this.callback.onStart();
      }
      return true;
    } else {
      MyLog.info("文件大小小于20k，不作分片");
      // A null list is replaced; a non-null list is the caller's own, so the file parameters are
      // added to it.
      if (extraParams == null) {
        extraParams = new ArrayList<NameValuePair>();
      }
      if (!addFileParams(file, mimeType, extraParams)) {
        if (this.callback != null) {
          // an error occurs.
          this.callback.onComplete();
        }
        return false;
      }
      // The whole file goes in one request with isLast true, so its reply is read as a finished
      // upload.
      boolean success = uploadFileRequest(fileUploadUrl, file, mimeType, file.length(), true, extraParams);

      if (this.callback != null) {
        if (success) {
          this.callback.onStart();
        } else {
          // an error occurs.
          this.callback.onComplete();
        }
      }
      return success;
    }

  }

  public long getBlockSize() {
    return blockSize;
  }

  /**
   * Takes effect for later blocks; checkpoint offsets are byte positions, so a resume with another
   * size still starts at the saved byte.
   */
  public void setBlockSize(long blockSize) {
    this.blockSize = blockSize;
  }

  /**
   * Tries to finish the upload by sending only the file's digest; succeeds when the server already has the file.
   **/
  public boolean tryInstantUpload(File file, ProgressListener callback) {
    String absoluteFilePath = file.getAbsolutePath();
    String md5;
    try {
      // The digest goes as hex in "d" with the user id to mmsDigestUrl; S="ok" with an R not
      // starting with 404 or 401 means a match, and R's resid and links are stored as after an
      // upload.
      byte[] bytes = CommonUtils.getFileDigest(absoluteFilePath);
      if (bytes != null) {
        md5 = CommonUtils.toHexString(bytes);
        if (!TextUtils.isEmpty(md5)) {
          List<NameValuePair> paramList = new ArrayList<NameValuePair>();
          paramList.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(context).getUserId()));
          paramList.add(new BasicNameValuePair("d", md5));

          Map<String, Integer> extendData = HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE);
          String url = String.format(NetworkEndpoints.mmsDigestUrl, XiaoMiJID.getInstance(context).getUserId());
          String responseStr = HttpRequestHelper.postWithExtendData(context, url, paramList, extendData);
          if (!TextUtils.isEmpty(responseStr)) {
            JSONObject response = new JSONObject(responseStr);
            if ("ok".equalsIgnoreCase(response.getString("S")) && isSuccessCode(response.getString("R"))) {
              JSONObject responseData = response.getJSONObject("R");
              resId = responseData.getString("resid");
              link = responseData.optString("link");
              realLink = responseData.optString("reallink");
              thumbLink = responseData.optString("thumblink");
              thumbLink1 = responseData.optString("thumb_" + thumbSize1);
              thumbLink2 = responseData.optString("thumb_" + thumbSize2);
              mp3Link = responseData.optString("link_mp3");

              responseJson = responseStr;
              if(callback != null){
                callback.onStart();
              }

              uploadingFiles.remove(absoluteFilePath);
              return true;
            }
          }
        }
      }
    } catch (NoSuchAlgorithmException e) {
      MyLog.log(e);
    } catch (IOException e) {
      MyLog.log(e);
    } catch (JSONException e) {
      MyLog.log(e);
    }

    return false;
  }

  /**
   * Only a code beginning with "404" or "401" counts as failure; "200", "500" or "" all count as
   * success.
   */
  public boolean isSuccessCode(String code) {
    if(code.startsWith("404") || code.startsWith("401")) return false;
    return true;
  }

  /**
   * Upload the block from [blockStart, end) of the file
   * upload the block, if it's the last one, complete the upload job.
   */
  public boolean uploadBlock(String uri, File file, String mimeType, long blockStart, long end, boolean isLast,
                             List<NameValuePair> extraParams) {
    // Offset 0 belongs to the first-block request; uploadBlock serves only later blocks, after
    // that request has set tmpId and hostingServer.
    if (blockStart == 0) {
      throw new UnsupportedOperationException("the " + blockStart + " should not be zero.");
    }
    if (TextUtils.isEmpty(tmpId) || TextUtils.isEmpty(hostingServer)) {
      throw new IllegalStateException("the first block is not uploaded yet. blockStart: " + blockStart);
    }

    // Copies the caller's parameters into a fresh list, so additions here leave their list
    // unchanged between retries.
    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
    if(extraParams != null){
      for(NameValuePair param : extraParams){
        paramList.add(new BasicNameValuePair(param.getName(), param.getValue()));
      }
    }

    paramList.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(context).getUserId()));
    paramList.add(new BasicNameValuePair("tmpid", tmpId));
    paramList.add(new BasicNameValuePair("_hostingserver", hostingServer));
    paramList.add(new BasicNameValuePair("offset", String.valueOf(blockStart)));
    // st is 2 on the last block and 1 otherwise; only the reply to st=2 is read for result links.
    paramList.add(new BasicNameValuePair("st", isLast ? "2" : "1"));
    // 最后一块的crc32
    if (isLast) {
      if (!addFileParams(file, mimeType, paramList)) {
        return false;
      }
    }
    if (!HttpRequestHelper.addAuthParams(context, paramList)) {
      return false;
    }

    // Every parameter is put in the query string of the upload URL.
    Uri.Builder uriBuilder = Uri.parse(uri).buildUpon();
    for (NameValuePair param : paramList) {
      uriBuilder.appendQueryParameter(param.getName(), param.getValue());
    }

    // An IOException leaves the reply null, which counts as a failed attempt.
    String responseJson = null;
    try {
      // BlockUploadCallback adds blockStart to each progress value, so 1000 bytes into the block
      // at 20480 the listener sees 21480.
      ProgressListener subCallback = null;
      if(callback != null) {
        subCallback = new BlockUploadCallback(this, blockStart);
      }

      responseJson = HttpRequestHelper.uploadFileWithFallback(context,
                                                          uriBuilder.toString(),
                                                          file,
                                                          blockStart,
                                                          end,
                                                          "uploadfile0",
                                                          subCallback);
    } catch (IOException e) {

    }

    // handle the response
    if (!TextUtils.isEmpty(responseJson)) {
      try {
        JSONObject response = new JSONObject(responseJson);

        // A non-final block needs only S="ok"; the final one must also carry R.link, else the
        // JSONException makes this attempt fail.
        if ("ok".equalsIgnoreCase(response.getString("S"))) {
          if (!isLast) {
            return true;
          }

          // complete the upload, record the DONWLOAD URL.
          JSONObject responseData = response.getJSONObject("R");
          resId = responseData.optString("resid");
          link = responseData.getString("link");
          realLink = responseData.optString("reallink");
          thumbLink = responseData.optString("thumblink");
          thumbLink1 = responseData.optString("thumb_" + thumbSize1);
          thumbLink2 = responseData.optString("thumb_" + thumbSize2);
          mp3Link = responseData.optString("link_mp3");

          // Only the final reply is kept in the field; the local responseJson shadows it until
          // here.
          this.responseJson = responseJson;
          return true;
        } else if ("Err".equalsIgnoreCase(response.getString("S")) && "404".equals(response.getString("R"))) {
          needFullRetry = true;
        }

      } catch (JSONException e) {
        // the response is not valid json.
      }
    }

    return false;

  }

  /**
   * Sends bytes [0, length) in one request: a first block with isLast false, or the whole file
   * with isLast true. The first kind stores tmpid, down.url and _hostingserver, all required in
   * the reply; the second stores the result links.
   */
  public boolean uploadFileRequest(String uri, File file, String mimeType, long length, boolean isLast,
                                   List<NameValuePair> params) {
    List<NameValuePair> paramList = new ArrayList<NameValuePair>();
    if (params != null) {
      for(NameValuePair param : params){
        paramList.add(new BasicNameValuePair(param.getName(), param.getValue()));
      }
    }

    // Added after the copy, so a "to" already in params wins over fileType.
    addToParams(paramList);

    paramList.add(new BasicNameValuePair("st", isLast ? "2" : "1"));
    paramList.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(context).getUserId()));

    if (!HttpRequestHelper.addAuthParams(context, paramList)) {
      return false;
    }

    Uri.Builder uriBuilder = Uri.parse(uri).buildUpon();

    for (NameValuePair param : paramList) {
      uriBuilder.appendQueryParameter(param.getName(), param.getValue());
    }

    String responseJson = null;
    try {
      ProgressListener subCallback = null;
      if(callback != null) {
        // Progress passes through unchanged because this request starts at byte 0.
        subCallback = new OuterUploadCallback(this);
      }
      responseJson = HttpRequestHelper.uploadFileWithFallback(context,
                                                          uriBuilder.toString(),
                                                          file,
                                                          0,
                                                          length,
                                                          "uploadfile0",
                                                          subCallback);
    } catch (IOException e) {

    }
    MyLog.debug("上传文件结果： " + length + "," + responseJson);
    if (!TextUtils.isEmpty(responseJson)) {
      try {
        JSONObject response = new JSONObject(responseJson);

        if ("ok".equalsIgnoreCase(response.getString("S"))) {
          JSONObject responseData = response.getJSONObject("R");
          if (!isLast) {
            tmpId = responseData.getString("tmpid");
            downUrl = responseData.getString("down.url");
            hostingServer = responseData.getString("_hostingserver");
          } else {
            // complete the upload, record the DONWLOAD URL.
            resId = responseData.optString("resid");
            link = responseData.optString("link");
            realLink = responseData.optString("reallink");
            thumbLink = responseData.optString("thumblink");
            thumbLink1 = responseData.optString("thumb_" + thumbSize1);
            thumbLink2 = responseData.optString("thumb_" + thumbSize2);
            mp3Link = responseData.optString("link_mp3");

            this.responseJson = responseJson;
          }
          return true;
        }
      } catch (JSONException e) {
        MyLog.log("upload json error", e);
      }
    }
    return false;
  }

  /**
   * Tries the slave digest request first when asked; otherwise uploads fully and then returns the
   * result of a second slave digest request, so a finished upload still returns false if that
   * request fails.
   */
  public boolean upload(String fileUploadUrl, String blockUploadUrl, File file, String mimeType,
                        List<NameValuePair> extraParams, ProgressListener callback, boolean tryInstantUpload) {
    if (cancelled) {
      return false;
    }

    if (paused) {
      return false;
    }

    if(tryInstantUpload && tryInstantUploadSlave(file, callback)){
      return true;
    }

    boolean result = uploadWithResume(fileUploadUrl,
                                      blockUploadUrl,
                                      file,
                                      mimeType,
                                      extraParams,
                                      callback,
                                      tryInstantUpload,
                                      null,
                                      0,
                                      null,
                                      null);
    if(result){
      return tryInstantUploadSlave(file, callback);
    }
    return false;
  }

  /*
   * check is the file is uploading, if it is, we should not upload it again. 
   */
  public boolean uploadWithResume(String fileUploadUrl,
                                  String blockUploadUrl,
                                  File file,
                                  String mimeType,
                                  List<NameValuePair> extraParams,
                                  ProgressListener callback,
                                  boolean tryInstantUpload,
                                  String hintTmpId,
                                  long hintBytes,
                                  String hintHostingServer,
                                  String hintDownUrl) {

    String absoluteFilePath = file.getAbsolutePath();

    if (cancelled) {
      uploadingFiles.remove(absoluteFilePath);
      uploadStates.remove(absoluteFilePath);
      return false;
    }

    if (paused) {
      uploadingFiles.remove(absoluteFilePath);
      return false;
    }

    // A caller-supplied hint overwrites this path's checkpoint, even when the path then proves to
    // be uploading already.
    if (hintTmpId != null) {
      UploadCheckpoint checkpoint;
      if (!uploadStates.containsKey(file.getAbsolutePath())) {
        checkpoint = new UploadCheckpoint();
        uploadStates.put(file.getAbsolutePath(), checkpoint);
      } else {
        checkpoint = uploadStates.get(file.getAbsolutePath());
      }

      // Backs up one whole block from the reported byte count: with blockSize 20480, hintBytes
      // 50000 gives (2 - 1) * 20480 = 20480; hintBytes below 40960 gives 0 or a negative value
      // clamped to 0, which restarts with the first block.
      checkpoint.offset = (hintBytes / blockSize - 1) * blockSize;
      if (checkpoint.offset < 0) {
        checkpoint.offset = 0;
      }
      checkpoint.hostingServer = hintHostingServer;
      checkpoint.tmpId = hintTmpId;
      checkpoint.downUrl = hintDownUrl;
    }

    // One upload per absolute path at a time across all instances; a second request returns false
    // without touching the first.
    if (uploadingFiles.contains(absoluteFilePath)) {
      MyLog.log("uploading the file, ignore this request!");
      return false;
    }

    uploadingFiles.add(absoluteFilePath);

    boolean result = uploadWithSlices(fileUploadUrl, blockUploadUrl, file, mimeType, extraParams, callback);
    // One full restart after a lost session: the checkpoint is dropped, retryCount and
    // needFullRetry are reset, and the file is sent again from byte 0.
    if (!result && needFullRetry) {
      uploadStates.remove(absoluteFilePath);
      if (cancelled) {
        uploadingFiles.remove(absoluteFilePath);
        uploadStates.remove(absoluteFilePath);
        return false;
      }

      if (paused) {
        uploadingFiles.remove(absoluteFilePath);
        return false;
      }
      retryCount = 0;
      needFullRetry = false;
      result = uploadWithSlices(fileUploadUrl, blockUploadUrl, file, mimeType, extraParams, callback);
    }
    // A cancel also discards any checkpoint saved during this run.
    if (cancelled) {
      uploadingFiles.remove(absoluteFilePath);
      uploadStates.remove(absoluteFilePath);
      return false;
    }
    uploadingFiles.remove(absoluteFilePath);
    if (result) {
      // Remembered so getUploadInfo can still report this file's link after the in-progress mark
      // is gone.
      uploadedFilePath = absoluteFilePath;
    }

    return result;
  }

  public String getHostingServer() {
    return hostingServer;
  }
  
  /**
   * Like tryInstantUpload, but posts to mmsAvatarDigestUrl with the "slave" parameter and takes R
   * as a plain string stored in realLink; other result fields keep their values.
   */
  public boolean tryInstantUploadSlave(File file, ProgressListener callback) {
    String absoluteFilePath = file.getAbsolutePath();
    String md5;
    try {
      byte[] bytes = CommonUtils.getFileDigest(absoluteFilePath);
      if (bytes != null) {
        md5 = CommonUtils.toHexString(bytes);
        if (!TextUtils.isEmpty(md5)) {
          List<NameValuePair> paramList = new ArrayList<NameValuePair>();
          paramList.add(new BasicNameValuePair("uuid", XiaoMiJID.getInstance(context).getUserId()));
          paramList.add(new BasicNameValuePair("d", md5));

          Map<String, Integer> extendData = HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE);

          paramList.add(new BasicNameValuePair("slave", String.valueOf(slaveMode)));
          String url = String.format(NetworkEndpoints.mmsAvatarDigestUrl, XiaoMiJID.getInstance(context).getUserId());
          String responseStr = HttpRequestHelper.postWithExtendData(context, url, paramList, extendData);
          if (!TextUtils.isEmpty(responseStr)) {
            JSONObject response = new JSONObject(responseStr);
            if ("ok".equalsIgnoreCase(response.getString("S")) && isSuccessCode(response.getString("R"))) {
              realLink = response.getString("R");

              if(callback != null){
                callback.onStart();
              }

              uploadingFiles.remove(absoluteFilePath);
              return true;
            }
          }
        }
      }
    } catch (NoSuchAlgorithmException e) {
      MyLog.log(e);
    } catch (IOException e) {
      MyLog.log(e);
    } catch (JSONException e) {
      MyLog.log(e);
    }

    return false;
  }

  /**
   * 指定优先使用瞬传模式
   * @param fileUploadUrl 一个块的上传
   * @param blockUploadUrl 块上传
   * @param file  上传的文件
   * @param mimeType  mime类型
   * @param extraParams   附加的参数
   * @param callback    进度回调
   * @param tryInstantUpload  是否使用瞬传
   */
  public boolean uploadPreferInstant(String fileUploadUrl,
                                     String blockUploadUrl,
                                     File file,
                                     String mimeType,
                                     List<NameValuePair> extraParams,
                                     ProgressListener callback,
                                     boolean tryInstantUpload) {
    if (cancelled) {
      return false;
    }

    if (paused) {
      return false;
    }

    // The digest check here is the primary form, and a full upload's result is returned as is,
    // with no digest request afterwards.
    if (tryInstantUpload && tryInstantUpload(file, callback)) {
      return true;
    }

    return uploadWithResume(fileUploadUrl,
                            blockUploadUrl,
                            file,
                            mimeType,
                            extraParams,
                            callback,
                            tryInstantUpload,
                            null,
                            0,
                            null,
                            null);
  }

  public String getResId() {
    return resId;
  }

  public String getTmpId() {
    return tmpId;
  }

  public String getResponseJson() {
    return responseJson;
  }

  public String getDownUrl() {
    return downUrl;
  }

  public String getLink() {
    return link;
  }

  public String getRealLink() {
    return realLink;
  }

  public String getThumbLink() {
    return thumbLink;
  }

  public String getThumbLink1() {
    return thumbLink1;
  }

  public String getThumbLink2() {
    return thumbLink2;
  }

  public String getMp3Link() {
    return mp3Link;
  }

  /**
   * True after a completed upload or a primary digest match; the slave digest request does not set
   * responseJson.
   */
  public boolean isUploaded() {
    return !TextUtils.isEmpty(responseJson);
  }

  /**
   * Both flags are instance-wide and checked only between requests, so a request in flight runs to
   * its end.
   */
  public void pause() {
    paused = true;
  }

  public void cancel() {
    cancelled = true;
  }

  public Context getContext() {
    return context;
  }

  /**
   * The state of the upload of file: for one that stopped halfway, its checkpoint (the bytes
   * sent and the download url); for the one this uploader finished, its link and resource id;
   * else null.
   */
  public UploadInfo getUploadInfo(File file) {
    // A checkpoint wins; its offset is the next byte to send, reported as the bytes already sent.
    UploadCheckpoint checkpoint = uploadStates.get(file.getAbsolutePath());
    if (checkpoint != null) {
      return new UploadInfo(checkpoint.downUrl, null, checkpoint.offset);
    }
    // while this uploader sends the file, its result is known from the moment it succeeds
    if (file.getAbsolutePath().equals(uploadedFilePath)
        || (uploadingFiles.contains(file.getAbsolutePath()) && !TextUtils.isEmpty(resId))) {
      return new UploadInfo(link, resId, file.length());
    }
    return null;
  }

  /**
   * Stops the upload after the block in flight; its checkpoint stays, so it can resume.
   */
  public void pauseUpload(File file) {
    // The file argument is not read; the pause applies to whatever this instance is uploading.
    pause();
  }

  /**
   * Stops the upload and forgets its checkpoint, so a later upload starts from the beginning.
   */
  public void cancelUpload(File file) {
    // Cancels this instance whatever the file, and removes the checkpoint of the given file only.
    cancel();
    uploadStates.remove(file.getAbsolutePath());
  }

  public void setUploadConfig(String configKey, String configValue) {
    this.configKey = configKey;
    this.configValue = configValue;
  }

  public void setThumbSizes(String thumbSize1, String thumbSize2) {
    // thumbEnabled is never set back to false; the sizes also name the thumb_<size> keys read from
    // replies.
    this.thumbEnabled = true;
    this.thumbSize1 = thumbSize1;
    this.thumbSize2 = thumbSize2;
  }

}
