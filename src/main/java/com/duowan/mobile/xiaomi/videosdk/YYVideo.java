/*
 * Public entry point of the video SDK, and the shared state that CameraCtrl, MyPreviewCallBack,
 * EventHandler and the renderers read and write directly. bind starts a handler thread running
 * EventHandler and binds YYVideoService; calls such as prepare, startVideo, networkOP and
 * stopVideo become Messages sent to that service. setSurfaceView chooses an OpenGL ES 2.0 or 1.0
 * renderer pair, allocates the two-slot preview and remote buffers, and attaches the surface
 * callback that opens the camera. cameraLock guards the camera, a data lock guards each buffer
 * set, and renderLock guards changes to what each renderer draws. unbind stops video and tears
 * everything down.
 */
package com.duowan.mobile.xiaomi.videosdk;

import com.duowan.mobile.xiaomi.utils.Utils;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.annotation.SuppressLint;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.CPUFeatures;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class YYVideo {

	/**
	 * Slot counts for the double buffers; the slot arithmetic elsewhere uses % 2 directly, so
	 * these must stay at 2.
	 */
	static final int						PREVIEW_BUFFER_SIZE						= 2;
	static final int						REMOTE_BUFFER_SIZE						= 2;

	/**
	 * Values of previewFormat, which also index formatMappings.
	 */
	public final static int					IMAGE_FORMAT_NV21						= 0;
	public final static int					IMAGE_FORMAT_YV12						= 1;

	public final static int					OP_START_VIDEO							= 1000;
	public final static int					OP_STOP_VIDEO							= 1100;
	public final static int					OP_IP									= 1200;
	public final static int					OP_RESET_SERVER_LIST					= 1201;
	public final static int					OP_ADD_SERVER_LIST						= 1202;
	public final static int					OP_REMOVE_SERVER_LIST					= 1203;
	public final static int					OP_PREPARE								= 1300;

	public final static int					OP_SET_RESOLUTION						= 1500;
	public final static int					OP_GET_CODE_RATE						= 1600;
	public final static int					OP_GET_FRAME_RATE						= 1601;
	public final static int					OP_GET_BYTES_SEND						= 1602;
	public final static int					OP_GET_BYTES_RECV						= 1603;
	public final static int					OP_GET_RTT								= 1604;
	public final static int					OP_GET_PLAY_DELAY						= 1605;
	public final static int					OP_GET_LOSS_RATE						= 1606;
	public final static int					OP_GET_LOSS_COUNT						= 1607;
	public final static int					OP_GET_IFRAME_INTERVAL					= 1608;
	public final static int					OP_GET_CODEC_TYPE						= 1609;
	public final static int					OP_SET_CODE_RATE_SWITCH					= 1800;

	public final static int					OP_FIRST_IFRAME_ARRIVE					= 5002;
	public final static int					OP_NETWORK_CONNECTED					= 5003;
	public final static int					OP_NETWORK_DISCONNECTED					= 5004;
	public final static int					OP_REMOTE_VIDEO_RESOLUTION_CHANGED		= 5005;
	public final static int					OP_CAMERRA_RESOLUTION_SET				= 5006;
	public final static int					OP_CAMERRA_OPEN_ERROR					= 5007;
	public final static int					OP_REFRESH_STATISTICS					= 5008;
	public final static int					OP_STATE_P2P_CONNECTED					= 9000;
	public final static int					OP_STATE_P2P_DISCONNECTED				= 9001;

	public final static int					OP_NEW_IMAGE_RECEIVED					= 6001;
	public final static int					OP_INVALID_CAMERA_INDEX					= 6002;

	private final static String				vertexShaderCode						= "uniform mat4 uMVPMatrix;" + "attribute vec4 position;"
																						+ "attribute mediump vec4 textureCoordinate;"
																						+ "attribute mediump float xBorderInput;"
																						+ "attribute mediump float yBorderInput;"
																						+ "varying mediump vec2 coordinate;"
																						+ "varying mediump float xBorder;"
																						+ "varying mediump float yBorder;"
																						+ "void main(){"
																						+ "    gl_Position = uMVPMatrix * position;"
																						+ "    coordinate = textureCoordinate.xy;"
																						+ "    xBorder = xBorderInput;"
																						+ "    yBorder = yBorderInput;" + "}";

	private final static String				fragmentShaderCode						= "precision mediump float;"
																						+ "varying  mediump float xBorder;"
																						+ "varying  mediump float yBorder;"
																						+ "uniform sampler2D SamplerY;"
																						+ "uniform sampler2D SamplerU;"
																						+ "uniform sampler2D SamplerV;"
																						+ "varying mediump vec2 coordinate;"
																						+ "void main(){"
																						+ "    mediump vec3 yuv;"
																						+ "    mediump vec3 rgb;"
																						+ "    if(coordinate.x < xBorder || coordinate.x > (1.0-xBorder) || coordinate.y < yBorder || coordinate.y > (1.0-yBorder)) {"
																						+ "        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);"
																						+ "    } else {"
																						+ "        yuv.x = texture2D(SamplerY, coordinate).r;"
																						+ "        yuv.y = texture2D(SamplerU, coordinate).r;"
																						+ "        yuv.z = texture2D(SamplerV, coordinate).r;"
																						+ "        yuv.y = yuv.y - 0.5;"
																						+ "        yuv.z = yuv.z - 0.5;"
																						+ "        rgb = mat3(      1,       1,       1,                         0,   -.344,   1.772,                     1.402,   -.714,       0) * yuv;"
																						+ "        gl_FragColor = vec4(rgb, 1);"
																						+ "    }"
																						+ "}";
	/**
	 * True when the camera fills captureData through addCaptureBuffer rather than using its own
	 * buffers.
	 */
	boolean									captureBufEnabled;
	/**
	 * Bytes per captured 4:2:0 frame, equal to W*H*3/2.
	 */
	int										mCaptureSize;

	/**
	 * Actual camera preview size, set by CameraCtrl; the 320x240 defaults size the buffers that
	 * setSurfaceView allocates before any camera opens.
	 */
	int										mCaptureWidth							= 320;
	int										mCaptureHeight							= 240;

	/**
	 * Requested encode size, used by openCamerma() and switchCamera(int); the actual encode size
	 * below may be smaller.
	 */
	int										mPerferEncodeWidth						= 320;
	int										mPerferEncodeHeight						= 240;

	int										mEncodeWidth							= 320;
	int										mEncodeHeight							= 240;

	/**
	 * Size of the last remote frame, updated by EventHandler.
	 */
	int										mDecodeWidth							= 320;
	int										mDecodeHeight							= 240;

	/**
	 * Upper bounds for the preview-size search, which take effect at the next camera open.
	 */
	int										MAX_CAPTURE_WIDTH_LIMIT					= 640;
	int										MAX_CAPTURE_HEIGHT_LIMIT				= 480;

	/**
	 * Camera mounting flags set from the sensor angle in openCamerma; they select the frame
	 * transform and the order of the encoder's capture dimensions.
	 */
	boolean									portrait								= false;
	boolean									upsideDown								= false;

	/**
	 * Scratch plane of W*H/4 bytes used for NV21 and plane-swap conversion; it is null in YV12
	 * mode.
	 */
	byte[]									convertBuffer;
	/**
	 * RGB slots at 3 bytes per pixel, used only without OpenGL ES 2.0.
	 */
	byte[][]								remoteRgbData;
	byte[][]								previewRgbData;
	/**
	 * Planar slots used with OpenGL ES 2.0; the first index is the slot.
	 */
	byte[][]								remoteYData;
	byte[][]								remoteUData;
	byte[][]								remoteVData;
	byte[][]								previewYData;
	byte[][]								previewUData;
	byte[][]								previewVData;
	/**
	 * Slot indices, each 0 or 1: fill is where the next frame is written and render is what the
	 * renderer draws. The frame and render paths change them only under the matching data lock.
	 */
	volatile int							previewFillPosition;
	volatile int							previewRenderPosition;
	volatile int							remoteFillPosition;
	volatile int							remoteRenderPosition;
	/**
	 * Output of the rotate or flip, allocated only when a transform is needed.
	 */
	byte[]									transformedData;
	/**
	 * The single buffer cycled between the camera and the preview callback.
	 */
	byte[]									captureData;

	private Context							mContext								= null;
	Messenger								mMessenger								= null;
	Messenger								mService								= null;
	private HandlerThread					mHandlerThread							= null;
	private Handler							mHandler								= null;
	boolean									mIsBound								= false;
	private String							m_localPath								= "";

	private ServiceBoundListener			mServiceBoundListener;

	volatile Camera							mCamera									= null;
	/**
	 * Reentrant, so pauseCapture, resumeCapture and switchCamera can hold it while CameraCtrl
	 * takes it again.
	 */
	ReentrantLock							cameraLock								= new ReentrantLock();
	VideoStatusListener						mVideoStatusListener					= null;
	private boolean							mIsCapturePaused;

	int										mInitCodeRate							= 100000;
	int										mMinCodeRate							= 50000;
	int										mMaxCodeRate							= 150000;
	int										mEncodeType								= 0;
	private int								mDecodeType								= 0;
	int										mRCMethodType							= 2;
	int										mInitFrameRate							= 10;

	int										mCameraIndex							= 0;
	boolean									mSupportMutipleCamera					= false;
	CameraCtrl								mCameraCtrl								= new CameraCtrl(this);
	private SurfaceCallBack					mPreviewCallBack						= new SurfaceCallBack(this);

	SurfaceView								mDummyPreview							= null;
	GLSurfaceView							mFrontView								= null;
	GLSurfaceView							mBackView								= null;

	GLES10ImageRender						backGles10Render						= null;
	GLES20ImageRender						backGles20Render						= null;
	GLES10ImageRender						frontGles10Render						= null;
	GLES20ImageRender						frontGles20Render						= null;
	boolean									OpenGLES2Supported						= false;

	boolean									running									= false;
	volatile boolean						isPreviewInFront						= true;

	/**
	 * Makes openCamerma open the encoder only once, until stopVideo clears this flag.
	 */
	boolean									VideoEncoderInited						= false;

	/**
	 * Requested format; openCamerma resets it to NV21 when YV12 cannot be used.
	 */
	int										previewFormat							= IMAGE_FORMAT_YV12;
	boolean									yv12Supported							= false;
	boolean									isYuv420p								= false;
	String									focusMode								= Camera.Parameters.FOCUS_MODE_AUTO;

	boolean									mVideoPlaying;
	/**
	 * Set by startVideo so the next preview callback skips the warm-up and the black-frame check.
	 */
	boolean									mPreviewStartedFirstTime;
	boolean									openCameraWithCameraId					= true;

	public static String					appPath;

	/**
	 * Build.MODEL values checked in openCamerma: the first list blocks YV12, and the second marks
	 * NV21-mode frames to be handled as Y, U, V planes.
	 */
	public static final List<String>		Yv12UnsupportedModels					= new ArrayList<String>();
	public static final List<String>		Yuv420pModels							= new ArrayList<String>();;
	/**
	 * Camera format constants indexed by IMAGE_FORMAT_NV21 and IMAGE_FORMAT_YV12, filled in the
	 * static block below.
	 */
	static final int[]						formatMappings							= new int[2];

	int										mReadCodeRate;
	int										mWriteCodeRate;
	int										mBytesSend;
	int										mBytesRecv;

	private ServiceConnection				mConnection								= new BoundConnection(this);

	/**
	 * Guard the remote and preview slot arrays and their positions, shared between the writers
	 * (EventHandler, MyPreviewCallBack, CameraCtrl, stopVideo, unbind) and the renderers.
	 */
	ReentrantLock							remoteDataLock							= new ReentrantLock();
	ReentrantLock							previewDataLock							= new ReentrantLock();
	/**
	 * Encode schedule in milliseconds; 0 means no frame has been encoded yet.
	 */
	long									nextEncodeFrameTime						= 0;
	/**
	 * When captureData was last queued to the camera; sysCaptureTime is the time from then to the
	 * next frame.
	 */
	long									addBufferTime							= 0;
	long									sysCaptureTime							= 0;

	static {
		// Chooses the native library variant by the value CPUFeatures reports; a load failure is
		// only logged.
		try {
			if (CPUFeatures.getCpuArchitecture() == 1) {
				System.loadLibrary("videosdk");
				YYLogger.info("yy-video", "#### neon videosdk loaded");
			} else {
				System.loadLibrary("videosdk_noneon");
				YYLogger.info("yy-video", "#### no-neon videosdk loaded");
			}
		} catch (UnsatisfiedLinkError e) {
			YYLogger.error("yy-video", "videosdk library load error", e);
		}
	}

	static {
		Yv12UnsupportedModels.add("Nexus S");
		Yv12UnsupportedModels.add("SGH-T959");
		Yv12UnsupportedModels.add("HUAWEI C8812E");
		Yv12UnsupportedModels.add("GT-I9100");
		Yv12UnsupportedModels.add("GT-I9000");

		Yuv420pModels.add("ZTE-T U880");
		Yuv420pModels.add("MT680");

		// Uses the ImageFormat constants when the API level provides them, and fixed literal
		// values otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			formatMappings[1] = ImageFormat.YV12;
		} else {
			formatMappings[1] = 0x32315659;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			formatMappings[0] = ImageFormat.NV21;
		} else {
			formatMappings[0] = 0x11;
		}
	}

	/**
	 * Four corners of the full clip-space quad, with texture coordinates paired to them in the
	 * same order; the vertex (-1, -1) takes texture coordinate (0, 1).
	 */
	private float[]	squareVertices		= new float[] { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };	// order to
																												// draw
																												// vertices

	private float[]	textureVertices		= new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };		// order to
																												// draw
																												// vertices
	FloatBuffer		squareVerticesBuffer;
	FloatBuffer		textureVerticesBuffer;
	/**
	 * Held by switchViews while it changes what each renderer draws, and by each GLES 2.0 draw, so
	 * a draw never sees that change halfway through.
	 */
	ReentrantLock	renderLock	= new ReentrantLock();

	/**
	 * Builds the direct vertex buffers, the local path under the app data directory, and the
	 * static appPath. Multiple-camera support is assumed above API level 8.
	 */
	public YYVideo(Context context) {
		squareVerticesBuffer = makeFloatBuffer(squareVertices);
		textureVerticesBuffer = makeFloatBuffer(textureVertices);
		mContext = context;
		m_localPath = context.getApplicationInfo().dataDir + "/videosdk";
		appPath = context.getFilesDir().getParentFile().toString();
		mSupportMutipleCamera = Utils.getApiLevel() > 8;
	}

	/**
	 * Returns false without a context, which is the case after unbind, or without a package
	 * manager.
	 */
	final boolean checkCameraHardware() {
		if (mContext == null)
			return false;

		boolean r = false;
		PackageManager pm = mContext.getPackageManager();
		if (pm != null) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
				r = true;
		}
		return r;

	}

	/**
	 * Requires an API level above ECLAIR_MR1 and a reqGlEsVersion of at least 2.0.
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && info.reqGlEsVersion >= 0x20000);
	}

	private void doBindService() {
		YYLogger.info("yy-video", "YYVideo start connect with service");
		Intent intent = new Intent(mContext, YYVideoService.class);
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Does anything only while bound: it sends the service a message with what 2 and an empty
	 * bundle, then unbinds.
	 */
	private void doUnBindService() {
		YYLogger.info("yy-video", "YYVideo start unbind with service");
		if (mIsBound) {
			Message msg = Message.obtain(null, 2);
			msg.replyTo = mService;
			msg.setData(new Bundle());
			sendMsgToService(msg);
			mContext.unbindService(mConnection);
			mIsBound = false;
			YYLogger.info("yy-video", "YYVideo Unbind with service");
		}
	}

	/**
	 * GL reads client vertex arrays from direct, native-order buffers, and position 0 makes reads
	 * start at the first float.
	 */
	final FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	/**
	 * While no service is bound, messages are dropped with a log line.
	 */
	final void sendMsgToService(Message msg) {
		try {
			if (mService != null)
				mService.send(msg);
			else
				YYLogger.info("yy-video", "send message error");
		} catch (RemoteException e) {
			System.out.println(e.getMessage());
		}
	}

	final void serviceConnected() {
		if (mServiceBoundListener != null) {
			mServiceBoundListener.onServiceBound(true);
			YYLogger.info("yy-video", "VideoSdk service connected");
		} else
			YYLogger.info("yy-video", "VideoSdk service connected but no listener to handle it");
	}

	public boolean IsPreviewInFront() {
		return isPreviewInFront;
	}

	/**
	 * Re-queues captureData, paced to the encode schedule so the next frame lands near
	 * nextEncodeFrameTime. The delay is nextEncodeFrameTime minus now minus sysCaptureTime, and if
	 * it exceeds 10 ms a CaptureRetry is posted for that long instead. Example: a target of 1000,
	 * now at 900 and a capture time of 40 give a 60 ms delay. The camera is touched only under
	 * cameraLock and only while it is open.
	 */
	@SuppressLint("NewApi")
	void addCaptureBuffer() {
		if (captureBufEnabled) {
			boolean sleep = false;
			long now = System.currentTimeMillis();
			if (nextEncodeFrameTime != 0) {
				long delay = nextEncodeFrameTime - now - sysCaptureTime;
				if (delay > 10) {
					if (mHandler != null)
						mHandler.postDelayed(new CaptureRetry(this), delay);
					sleep = true;
				}
			}

			if (!sleep) {
				cameraLock.lock();
				try {
					if (mCamera != null) {
						mCamera.addCallbackBuffer(captureData);
						addBufferTime = now;
					}
				} finally {
					cameraLock.unlock();
				}
			}
		}
	}

	public void autoFocus(final Camera.AutoFocusCallback callback) {
		cameraLock.lock();
		try {
			if (mCamera != null)
				mCamera.autoFocus(callback);
		} finally {
			cameraLock.unlock();
		}
	}

	/**
	 * Must come before any service message. It creates the handler thread whose EventHandler
	 * receives messages through mMessenger, then binds the service. It throws once unbind has
	 * cleared the context.
	 */
	public void bind(ServiceBoundListener listener) {
		if (mContext == null) {
			throw new IllegalStateException("context==null when bind(),plz re-create YYVideo with context");
		}

		YYLogger.info("yy-video", "YYVideo start, thread Id " + Thread.currentThread().getId());
		mServiceBoundListener = listener;

		mHandlerThread = new HandlerThread("YYVideoService Handler Thread");
		mHandlerThread.start();
		mHandler = new EventHandler(this, mHandlerThread.getLooper());
		mMessenger = new Messenger(mHandler);

		doBindService();
	}

	/**
	 * Converts planar 4:2:0 data (Y, then two quarter-size planes) into packed RGB at 3 bytes per
	 * pixel, in fixed point scaled by 1024. The first chroma plane, read into u, drives red and
	 * green; the second, read into v, drives blue and green. Each chroma sample covers a 2x2
	 * block, because j >> 1 repeats a chroma row and u and v refresh only on even i. Results clamp
	 * to 0..262143, so >> 10 gives 0..255; for example, Y 235 with neutral chroma gives 1192*219 =
	 * 261048, which becomes 254.
	 */
	void decodeYV12(byte[] argb, byte[] yuv420sp, int width, int height) {
		final int frameSize = width * height;

		for (int j = 0, yp = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width / 2;
			int vpv = frameSize + width * height / 4 + (j >> 1) * width / 2;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0)
					y = 0;
				if ((i & 1) == 0) {
					u = (0xff & yuv420sp[uvp++]) - 128;
					v = (0xff & yuv420sp[vpv++]) - 128;
				}

				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * u);
				int g = (y1192 - 833 * u - 400 * v);
				int b = (y1192 + 2066 * v);

				if (r < 0)
					r = 0;
				else if (r > 262143)
					r = 262143;
				if (g < 0)
					g = 0;
				else if (g > 262143)
					g = 262143;
				if (b < 0)
					b = 0;
				else if (b > 262143)
					b = 262143;

				argb[3 * yp] = (byte) ((r >> 10) & 0xff);
				argb[3 * yp + 1] = (byte) ((g >> 10) & 0xff);
				argb[3 * yp + 2] = (byte) ((b >> 10) & 0xff);
			}
		}
	}

	public void enableCodeRateSwitch(boolean enable) {
		YYLogger.info("yy-video", "YYVideo " + (enable ? "enable" : "disable") + " code rate switch");
		Message msg = Message.obtain(null, OP_SET_CODE_RATE_SWITCH, 0, 0);
		Bundle data = new Bundle();
		data.putBoolean("enable", enable);
		msg.setData(data);
		sendMsgToService(msg);
	}

	public void enableFecVideo(boolean enable) {
		ConnectionHub.getConnState().setCodeRateSwitch(enable);
	}

	public void enableLoopback(boolean enable) {
		ConnectionHub.setEnabled(enable);
	}

	public void enableP2pInServer(boolean preferredInServer) {
		ConnectionHub.getConnState().setRelayMode(preferredInServer);
	}

	public void enableP2pVideo(boolean enable) {
		ConnectionHub.getConnState().setP2pEnabled(enable);
	}

	public int getBytesRecv() {
		return mBytesRecv;
	}

	public int getBytesSend() {
		return mBytesSend;
	}

	public int getCameraOpenHeight() {
		return mCaptureHeight;
	}

	public int getCameraOpenWidth() {
		return mCaptureWidth;
	}

	public int getCodeRate() {
		return ConnectionHub.getVideoEncoder().getCodeRate();
	}

	public int getCodecType() {
		return mEncodeType;
	}

	public int getFrameRate() {
		return ConnectionHub.getVideoEncoder().getFrameRate();
	}

	public int getIFrameInterval() {
		return ConnectionHub.getVideoEncoder().getIframeInterval();
	}

	public int getLossPackageCount() {
		return ConnectionHub.connManager.getPlayFrames();
	}

	/**
	 * Treats getPlayFrames as the lost count and getFrameCount as the rest, giving
	 * lost*100/(lost+total) truncated. For example, 5 and 95 give 5, and -1 is returned when both
	 * are zero.
	 */
	public int getLossRate() {
		int lost = ConnectionHub.connManager.getPlayFrames();
		int total = ConnectionHub.connManager.getFrameCount();
		if (lost + total > 0)
			return (lost * 100) / (lost + total);
		else
			return -1;
	}

	/**
	 * Always returns 0.
	 */
	public int getPlayDelay() {
		return 0;
	}

	public int getPreviewFormat() {
		return previewFormat;
	}

	public int getReadCodeRate() {
		return mReadCodeRate;
	}

	public int getRemoteHeight() {
		return mDecodeHeight;
	}

	public int getRemoteWidth() {
		return mDecodeWidth;
	}

	public int getRtt() {
		return ConnectionHub.getActiveConnection().getRtt();
	}

	public int getWriteCodeRate() {
		return mWriteCodeRate;
	}

	public boolean isCapturePaused() {
		return mIsCapturePaused;
	}

	/**
	 * Each IPInfo is stored under its index as the key ("0", "1", and so on), next to OP and SIZE,
	 * so the receiver can read the list back in order.
	 */
	public void networkOP(int Op, List<IPInfo> msiList) {
		YYLogger.info("yy-video", "YYVideo Op:" + Op + " YYVideo msiList:" + msiList.size());
		Message msg = Message.obtain(null, OP_IP, 0, 0);
		Bundle data = new Bundle();
		int i = 0;
		for (IPInfo info : msiList)
			data.putSerializable(String.valueOf(i++), info);
		data.putInt("OP", Op);
		data.putInt("SIZE", msiList.size());
		msg.setData(data);
		sendMsgToService(msg);
	}

	/**
	 * Releases only the camera and keeps the encoder and buffers, so resumeCapture can reopen at
	 * mCameraIndex.
	 */
	public void pauseCapture() {
		cameraLock.lock();
		try {
			mCameraCtrl.safeReleaseCamera();
		} finally {
			cameraLock.unlock();
		}
		mIsCapturePaused = true;
	}

	public void prepare(int yyid, int transportId, int localMediaID, int remoteMediaID, int loginstamp, byte[] cookie) {
		Message msg = Message.obtain(null, OP_PREPARE, 0, 0);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("uid", yyid);
		dataBundle.putInt("sid", transportId);
		dataBundle.putInt("localMid", localMediaID);
		dataBundle.putInt("remoteMid", remoteMediaID);
		dataBundle.putByteArray("cookie", cookie);
		dataBundle.putInt("loginstamp", loginstamp);
		msg.setData(dataBundle);
		sendMsgToService(msg);
		YYLogger.info("yy-video", "YYVideo prepare");
	}

	public void resumeCapture() {
		cameraLock.lock();
		try {
			mCameraCtrl.openCamerma();
		} finally {
			cameraLock.unlock();
		}
		mIsCapturePaused = false;
	}

	public void setCameraIndex(int localIndex) {
		mCameraIndex = localIndex;
	}

	public void setCaptureMaxResolution(int maxWidth, int maxHeight) {
		MAX_CAPTURE_WIDTH_LIMIT = maxWidth;
		MAX_CAPTURE_HEIGHT_LIMIT = maxHeight;
	}

	public void setCodeRateRange(int minRate, int maxRate) {
		mMinCodeRate = minRate;
		mMaxCodeRate = maxRate;
	}

	public void setDecodeType(int type) {
		mDecodeType = type;
	}

	public void setEncodeType(int type) {
		mEncodeType = type;
	}

	public void setFocusMode(String mode) {
		focusMode = mode;
	}

	public void setInitCodeRate(int initCodeRate) {
		mInitCodeRate = initCodeRate;
	}

	public void setInitFrameRate(int localFrameRate) {
		mInitFrameRate = localFrameRate;
	}

	public void setIsCaller(boolean isCaller) {
		ConnectionHub.getConnState().setCaller(isCaller);
	}

	public void setLogHandle(LogHandle handle) {
		YYLogger.setLogListener(handle);
	}

	public void setLogLevel(int level) {
		YYLogger.setLogLevel(level);
	}

	public void setOpenCameraWithCameraId(boolean open) {
		openCameraWithCameraId = open;
	}

	public void setPreferEncodeResolution(int localWidth, int localHeight) {
		mPerferEncodeWidth = localWidth;
		mPerferEncodeHeight = localHeight;
	}

	/**
	 * Takes effect at the next camera open, where YV12 may still fall back to NV21.
	 */
	public void setPreviewFormat(int format) {
		if (format != IMAGE_FORMAT_NV21 && format != IMAGE_FORMAT_YV12)
			throw new IllegalArgumentException("preview format should be one of NV21 and YV12");

		previewFormat = format;
	}

	public void setRCMethod(int method) {
		mRCMethodType = method;
	}

	/**
	 * Picks the renderer pair by GL ES version and sizes the slot buffers only on the first call.
	 * The front view gets the preview when isPreviewInFront is true, and the back view gets it
	 * otherwise. Both views draw only when requestRender is called.
	 */
	@SuppressLint("NewApi")
	public void setSurfaceView(SurfaceView dummyView, GLSurfaceView frontView, GLSurfaceView backView) {
		if (detectOpenGLES20()) {
			YYLogger.error("yy-video", "opengl es version: 2");
			OpenGLES2Supported = true;
			backView.setEGLContextClientVersion(2);
			backGles20Render = new GLES20ImageRender(this);
			frontView.setEGLContextClientVersion(2);
			frontGles20Render = new GLES20ImageRender(this);

			if (remoteYData == null) {
				remoteYData = new byte[REMOTE_BUFFER_SIZE][mDecodeHeight * mDecodeWidth];
				remoteUData = new byte[REMOTE_BUFFER_SIZE][mDecodeHeight * mDecodeWidth / 4];
				remoteVData = new byte[REMOTE_BUFFER_SIZE][mDecodeHeight * mDecodeWidth / 4];
				// Slot 0 chroma is set to 0x80, so a frame drawn before any data arrives, with Y
				// at 0, converts to black in the shader.
				Arrays.fill(remoteUData[0], (byte) 0x80);
				Arrays.fill(remoteVData[0], (byte) 0x80);

				previewYData = new byte[PREVIEW_BUFFER_SIZE][mCaptureHeight * mCaptureWidth];
				previewUData = new byte[PREVIEW_BUFFER_SIZE][mCaptureHeight * mCaptureWidth / 4];
				previewVData = new byte[PREVIEW_BUFFER_SIZE][mCaptureHeight * mCaptureWidth / 4];
				Arrays.fill(previewUData[0], (byte) 0x80);
				Arrays.fill(previewVData[0], (byte) 0x80);

				previewFillPosition = 1;
				remoteFillPosition = 1;
				previewRenderPosition = 0;
				remoteRenderPosition = 0;
			}
			frontGles20Render.setDrawPreview(isPreviewInFront);
			frontView.setRenderer(frontGles20Render);
			backGles20Render.setDrawPreview(!isPreviewInFront);
			backView.setRenderer(backGles20Render);
		} else {
			YYLogger.error("yy-video", "opengl es version: 1");
			OpenGLES2Supported = false;
			backGles10Render = new GLES10ImageRender(this);
			frontGles10Render = new GLES10ImageRender(this);

			if (remoteRgbData == null) {
				remoteRgbData = new byte[REMOTE_BUFFER_SIZE][mDecodeHeight * mDecodeWidth * 3];
				previewRgbData = new byte[PREVIEW_BUFFER_SIZE][mCaptureHeight * mCaptureWidth * 3];

				previewFillPosition = 1;
				remoteFillPosition = 1;
				previewRenderPosition = 0;
				remoteRenderPosition = 0;
			}
			frontGles10Render.setDrawPreview(isPreviewInFront);
			frontView.setRenderer(frontGles10Render);
			backGles10Render.setDrawPreview(isPreviewInFront ? false : true);
			backView.setRenderer(backGles10Render);
		}
		backView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		frontView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Removing the callback first keeps a repeated call from registering it twice.
		dummyView.getHolder().removeCallback(mPreviewCallBack);
		dummyView.getHolder().addCallback(mPreviewCallBack);
		dummyView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mDummyPreview = dummyView;
		mFrontView = frontView;
		mBackView = backView;
	}

	public void setVideoStatusListener(VideoStatusListener listener) {
		mVideoStatusListener = listener;
	}

	/**
	 * Throws for any view other than the two passed to setSurfaceView.
	 */
	public void setViewBorderWidth(GLSurfaceView view, int borderWidth) {
		if (mBackView.equals(view)) {
			if (OpenGLES2Supported)
				backGles20Render.setBorderWidth(borderWidth);
			else
				backGles10Render.setBorderWidth(borderWidth);
		} else if (mFrontView.equals(view)) {
			if (OpenGLES2Supported)
				frontGles20Render.setBorderWidth(borderWidth);
			else
				frontGles10Render.setBorderWidth(borderWidth);
		} else {
			throw new IllegalArgumentException("The view param is invalid");
		}
	}

	/**
	 * Resets the first-frame flags that MyPreviewCallBack and EventHandler check, then sends the
	 * start parameters, including the current capture size.
	 */
	public void startVideo() {
		mVideoPlaying = false;
		mPreviewStartedFirstTime = true;
		running = true;
		Message msg = Message.obtain(null, OP_START_VIDEO, 0, 0);
		Bundle dataBundle = new Bundle();
		dataBundle.putString("path", m_localPath);
		dataBundle.putInt("decode", mDecodeType);
		dataBundle.putInt("minRate", mMinCodeRate);
		dataBundle.putInt("curRate", mInitCodeRate);
		dataBundle.putInt("maxRate", mMaxCodeRate);
		dataBundle.putInt("width", mCaptureWidth);
		dataBundle.putInt("height", mCaptureHeight);
		msg.setData(dataBundle);
		sendMsgToService(msg);
		YYLogger.info("yy-video", "VideoSdk start service");
	}

	/**
	 * The surface callback is removed first so the camera is not reopened, then the encoder stops
	 * and the camera is released. The preview planes are nulled under previewDataLock, which makes
	 * the renderers return early.
	 */
	public void stopVideo() {
		YYLogger.info("yy-video", "VideoSdk stop service");
		running = false;
		if (mDummyPreview != null)
			mDummyPreview.getHolder().removeCallback(mPreviewCallBack);
		ConnectionHub.getVideoEncoder().stop();
		VideoEncoderInited = false;
		mCameraCtrl.safeReleaseCamera();
		convertBuffer = null;
		captureData = null;
		transformedData = null;
		previewDataLock.lock();
		if (OpenGLES2Supported) {
			previewYData = previewUData = previewVData = null;
		} else {
			previewRgbData = null;
		}
		previewDataLock.unlock();

		Message msg = Message.obtain(null, OP_STOP_VIDEO, 0, 0);
		msg.setData(new Bundle());
		sendMsgToService(msg);
	}

	public boolean switchCamera(int index) {
		return switchCamera(index, mPerferEncodeWidth, mPerferEncodeHeight);
	}

	/**
	 * Reopens only when the index differs, no camera is open, or the width or height differs from
	 * the current capture size. If preview fails to start, it retries on camera 0 unless
	 * mCameraIndex is already 0, and those exception paths return true.
	 */
	public boolean switchCamera(int index, int width, int height) {
		cameraLock.lock();
		try {
			if (index != mCameraIndex || mCamera == null || width != mCaptureWidth || height != mCaptureHeight) {
				mCameraCtrl.safeReleaseCamera();
				YYLogger.info("yy-video", "switch cam:" + index + " " + width + " " + height);
				try {
					return mCameraCtrl.openCamerma(index, width, height);
				} catch (InvalidCameraIndexException e) {
					if (mCameraIndex == 0)
						return true;

					mCameraIndex = 0;
					try {
						return mCameraCtrl.openCamerma(mCameraIndex, width, height);
					} catch (InvalidCameraIndexException e1) {
						return true;
					}
				}
			} else {
				return true;
			}
		} finally {
			cameraLock.unlock();
		}
	}

	/**
	 * Swaps which view shows the preview. While running, both renderers switch under renderLock
	 * and then both views redraw.
	 */
	public void switchViews() {
		isPreviewInFront = !isPreviewInFront;
		if (running) {
			renderLock.lock();
			if (OpenGLES2Supported) {
				backGles20Render.setDrawPreview(isPreviewInFront ? false : true);
				frontGles20Render.setDrawPreview(isPreviewInFront);
			} else {
				backGles10Render.setDrawPreview(isPreviewInFront ? false : true);
				frontGles10Render.setDrawPreview(isPreviewInFront);
			}
			renderLock.unlock();
			mBackView.requestRender();
			mFrontView.requestRender();
		}
	}

	/**
	 * Stops video, unbinds the service, quits the handler thread, and drops the context and the
	 * remote planes. Because the context is now null, bind will throw on this instance afterwards.
	 */
	public void unbind() {
		YYLogger.info("yy-video", "YYVideo release");
		mServiceBoundListener = null;
		stopVideo();
		doUnBindService();
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}
		mHandler = null;

		mMessenger = null;
		mService = null;

		mContext = null;
		remoteDataLock.lock();
		if (OpenGLES2Supported) {
			remoteVData = remoteUData = remoteYData = null;
		} else {
			remoteRgbData = null;
		}
		remoteDataLock.unlock();
	}
}
