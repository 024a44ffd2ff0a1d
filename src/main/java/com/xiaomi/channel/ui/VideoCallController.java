/*
 * Drives the video side of a call through the YYVideo SDK. initVideo builds and configures the SDK
 * instance and binds it with a VideoBindListener. Once bound, connectVideoServer hands it the
 * relay session credentials and UDP addresses and starts video. Status events come back through
 * VideoStatusListener into onFirstFrame and onNetworkDisconnected, which post runnables to the
 * activity's UI thread. cleanUp detaches the listener, unbinds and clears videoSdk, so the other
 * SDK calls belong between initVideo and cleanUp.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.os.Build;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.videosdk.YYVideo;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.AudioCallUtils;

import java.util.ArrayList;

class VideoCallController {
    
    final AudioCallActivity activity;
    /**
     * Null until initVideo and again after cleanUp; methods other than cleanUp use it without a
     * null check.
     */
    YYVideo videoSdk;
    /**
     * Created once in the constructor and handed to each SDK instance in initVideo, then cleared
     * from the SDK by cleanUp.
     */
    private com.duowan.mobile.xiaomi.videosdk.VideoStatusListener statusListener;
    
    /**
     * Copies each media-library IPInfo into the video SDK's IPInfo type field by field, keeping
     * the order; an empty input yields an empty list.
     */
    private ArrayList<com.duowan.mobile.xiaomi.videosdk.IPInfo> toSdkIpInfos(ArrayList<IPInfo> mediaIpInfos) {
        ArrayList<com.duowan.mobile.xiaomi.videosdk.IPInfo> sdkIpInfos = new ArrayList<>();
        int index = 0;
        do {
            if (index >= mediaIpInfos.size()) {
                return sdkIpInfos;
            }
            IPInfo ipinfo = mediaIpInfos.get(index);
            com.duowan.mobile.xiaomi.videosdk.IPInfo sdkIpInfo = new com.duowan.mobile.xiaomi.videosdk.IPInfo();
            sdkIpInfo.setIP(ipinfo.getIP());
            sdkIpInfo.setIspType(ipinfo.getIspType());
            sdkIpInfo.setTcpPorts(ipinfo.getTcpPorts());
            sdkIpInfo.setUdpPorts(ipinfo.getUdpPorts());
            sdkIpInfos.add(sdkIpInfo);
            index++;
        } while (true);
    }

    /**
     * Matches the device model case-insensitively against a one-entry list and sets preview format
     * 0 on the first hit.
     */
    private void applyDeviceWorkaround() {
        String models[] = (new String[]{"GT-I9100"});
        int count = models.length;
        int index = 0;
        do {
            if (index >= count) {
                return;
            }
            if (Build.MODEL.equalsIgnoreCase(models[index])) {
                videoSdk.setPreviewFormat(0);
                return;
            }
            index++;
        } while (true);
    }

    // Picks capture size, bitrate and frame rate from the CPU power of both sides.
    private void configureVideoQuality() {
        int encodeWidth = 400;
        // Local power is the core count times the maximum CPU frequency. remoteFreq is tested
        // against the same thresholds, and both sides must pass for a tier to be chosen.
        int cpuPower = Runtime.getRuntime().availableProcessors() * AudioCallUtils.getMaxCpuFrequency();
        int remoteFreq = activity.remoteFreq;
        // Example: 4 cores at 1000000 give 4000000, but a remoteFreq of 2000000 fails this tier.
        // The middle tier then applies: 320x240 capture, 200000 initial rate and 7 frames.
        if (remoteFreq >= 3000000 && cpuPower >= 3000000) {
            videoSdk.setCaptureMaxResolution(400, 400);
            videoSdk.setCodeRateRange(50000, 500000);
            videoSdk.setInitCodeRate(400000);
            videoSdk.setInitFrameRate(10);
        } else if (remoteFreq >= 1000000 && cpuPower >= 1000000) {
            videoSdk.setCaptureMaxResolution(320, 240);
            videoSdk.setCodeRateRange(50000, 300000);
            videoSdk.setInitCodeRate(200000);
            videoSdk.setInitFrameRate(7);
            encodeWidth = 320;
        } else {
            videoSdk.setCaptureMaxResolution(200, 200);
            videoSdk.setCodeRateRange(50000, 100000);
            videoSdk.setInitCodeRate(70000);
            videoSdk.setInitFrameRate(3);
            encodeWidth = 200;
        }
        // Height keeps the screen's aspect ratio at the chosen width: width 320 on a 720x1280
        // screen gives 1280*320/720 = 568 after integer division. A screenWidth of 0 would throw
        // ArithmeticException.
        videoSdk.setPreferEncodeResolution(encodeWidth, activity.screenHeight * encodeWidth / activity.screenWidth);
    }

    private void startVideoPlayback() {
        videoSdk.startVideo();
    }

    /**
     * Connected events need no action here; only disconnects end the call.
     */
    final void onNetworkConnected() {
    }

    final void onNetworkDisconnected() {
        // Posted through runOnUiThread so the toast and dropCall run on the activity's UI thread,
        // whichever thread delivers the SDK event.
        activity.runOnUiThread(new PoorConnectionRunnable(this));
    }

    VideoCallController(AudioCallActivity callActivity) {
        activity = callActivity;
        // No SDK exists yet; the status listener is made here so it is ready to hand to the SDK in
        // initVideo.
        this.videoSdk = null;
        this.statusListener = new VideoStatusListener(this);
    }

    final void onFirstFrame() {
        MyLog.info("VideoCall: the first frame from remote is received!");
        // The view rewiring in FirstFrameRunnable is likewise moved onto the UI thread.
        activity.runOnUiThread(new FirstFrameRunnable(this));
    }

    /**
     * Requires the SDK created by initVideo. VideoBindListener calls this through the activity
     * after binding when a start was deferred.
     */
    public void connectVideoServer() {
        MyLog.info("VideoCall: connect video server");
        MyLog.info((new StringBuilder()).append("VideoCall: prepare - uid: ").append(activity.dataModel.relaySession.ttl).append(" sid: ").append(activity.dataModel.relaySession.cid).append(" localMid: ").append(activity.dataModel.relaySession.ttl).append(" remoteMid: ").append(activity.dataModel.relaySession.flags).append(" timestamp: ").append(activity.dataModel.relaySession.subSid).append(" cookie: ").append(activity.dataModel.relaySession.authToken.toString()).append(" cookieSize: ").append(activity.dataModel.relaySession.authToken.length).append(" cookieStringSize: ").append(activity.dataModel.relaySession.authToken.toString().length()).toString());
        // The SDK is given the relay session identity and auth token before any addresses. Video
        // is started only after both steps.
        videoSdk.prepare(activity.dataModel.relaySession.ttl, activity.dataModel.relaySession.cid, activity.dataModel.relaySession.ttl, activity.dataModel.relaySession.flags, activity.dataModel.relaySession.subSid, activity.dataModel.relaySession.authToken);
        ArrayList<com.duowan.mobile.xiaomi.videosdk.IPInfo> ipInfos = toSdkIpInfos(activity.dataModel.relaySession.udpIpInfos);
        // Hands the converted UDP relay addresses to the SDK with operation code 1201.
        videoSdk.networkOP(1201, ipInfos);
        startVideoPlayback();
    }

    /**
     * Builds a fresh SDK instance and applies every setting before bind, which is issued last, so
     * the VideoBindListener callback finds the SDK configured.
     */
    public void initVideo(Context context) 
    {
         // detectFrontCamera runs only on API level 9 and above; on older versions the activity's
         // existing camera fields are used as they are.
         if(Build.VERSION.SDK_INT >= 9)
         activity.detectFrontCamera();
         videoSdk = new YYVideo(AppGlobals.getApplication());
         boolean openWithCameraId = false;
        // Opening by camera id is enabled only on API 9 or later with more than one camera. For
        // example, two cameras on API 10 give true, and one camera gives false.
        if(Build.VERSION.SDK_INT >= 9)
            if(activity.cameraCount > 1)
                openWithCameraId = true;
         videoSdk.setOpenCameraWithCameraId(openWithCameraId);
         configureVideoQuality();
         videoSdk.setIsCaller(activity.callerMode);
         videoSdk.enableP2pVideo(true);
         videoSdk.enableFecVideo(true);
         videoSdk.enableP2pInServer(true);
         // The remote side's codec value decides the encoder. A return of 0 from videoCodecFor
         // selects type 0, logged as h264; any other value selects type 1, logged as vp8.
         if(AudioCallUtils.videoCodecFor(activity.remoteScreenVideoCodec) == 0)
         {
             MyLog.info("VideoCall: video codec is h264");
             videoSdk.setEncodeType(0);
         } else
         {
             MyLog.info("VideoCall: video codec is vp8");
            videoSdk.setEncodeType(1);
         }
         videoSdk.setFocusMode("continuous-video");
         videoSdk.setCameraIndex(activity.frontCameraId);
         // The dummy surface, local preview and remote view must already exist on the activity
         // when initVideo runs.
         videoSdk.setSurfaceView(activity.dummySurfaceView, activity.localPreview, activity.remoteView);
         applyDeviceWorkaround();
         // Set here, before the bind callback has arrived.
         activity.glSurfaceResumed = true;
         videoSdk.setVideoStatusListener(statusListener);
         videoSdk.bind(new VideoBindListener(this));
    }

    public void cleanUp() 
    {
        MyLog.info("VideoCall: clean up video call controller");
        // When videoSdk is already null, as after a previous cleanUp or before initVideo, the
        // method only logs.
        if(videoSdk != null)
        {
            // The status listener is detached before the service is unbound, and the reference is
            // then dropped.
            videoSdk.setVideoStatusListener(null);
            videoSdk.unbind();
            videoSdk = null;
        }
        MyLog.info("VideoCall: clean up video call controller done");
    }
}
