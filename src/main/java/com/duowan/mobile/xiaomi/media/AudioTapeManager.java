/*
 * Captures microphone audio through one shared Recorder, encodes it with the Encoder chosen for a
 * recorder type, and hands encoded packets plus sequence ids to the registered listeners.
 * Configuration calls are posted to a private HandlerThread so they run in call order. The
 * audioRecorders map is guarded by locking on itself, and the record callbacks take that same
 * lock. A caller borrows a type (the first borrow creates and starts the Recorder), sets its
 * encoder, starts it, then stops and returns it. The Recorder is released once no entry is
 * borrowed. The constructor inserts one entry, AT_1ON1, and both data listeners read only that
 * key.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.Handler;
import android.os.HandlerThread;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

import java.util.HashMap;

public class AudioTapeManager {
	/**
	 * Per-type state: the borrower's id, whether encoding is started, the selected shared Encoder,
	 * and the settings that borrowRecorder reads when it creates the Recorder.
	 */
	class AudioRecorder {
		public int id = 0;
		public boolean isBorrowd = false;
		public boolean isStarted = false;
		/**
		 * Set by setEncoderType to 20, 30 or 40 and passed to the Recorder constructor, so it only
		 * takes effect if set before the borrow that creates the Recorder.
		 */
		public int recordInterval;
		public Encoder encoder = null;
		private boolean aec = false;
		public int sampleFreq = 0;
		public boolean isSplitVoice = false;		
		
		public AudioRecorder(int id, boolean isBorrowd, Encoder encoder, boolean aec, int sample, boolean isVoiceSplit, int interval) {
			this.id = id;
			this.isBorrowd = isBorrowd;
			this.encoder = encoder;
			this.aec = aec;
			this.sampleFreq = sample;
			this.isSplitVoice = isVoiceSplit;
			this.recordInterval = interval;
		}
	}
	
	/**
	 * borrowRecorder always opens the Recorder at this rate.
	 */
	public static final int RECORDER_SAMPLE_RATE = 16000;
	
	/**
	 * Key of the only entry the constructor adds; record listeners, setAGC and setVoiceDetect use
	 * this key regardless of the type passed elsewhere.
	 */
	public static final int AT_1ON1 = 0x65;
	
	public static final int INVALID_ENCODER = -1;
	private static final int INVALID_ID = -1;
	/**
	 * getSeqId adds 2 before returning, so the first id handed out is 20002.
	 */
	private static final int SEQ_INIT_VALUE = 20000;
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;
	
	Recorder mRecorder = null;
	RecordListener mRecordDataListener = null;
	
	/**
	 * Each Encoder is created once and shared; entries hold references, and getEncoderType
	 * identifies the codec by reference identity.
	 */
	Encoder encoderSpeexMode8 = new Encoder(0, 8, false);
	Encoder encoderSpeexMode2 = new Encoder(0, 2, false);
	Encoder encoderSILK = new Encoder(4, 4, false);
	Encoder encoderSILKEx = new Encoder(4, 4, true);
	Encoder encoderIlbc = new Encoder(6, 0, false);
	Encoder encoderIsac = new Encoder(7, 1, false);
	
	private boolean enableAEC = false;
	DataListener mEncodedDataHandler = null;
	EncodedDataExListener mEncodedDataExHandler = null;
	ErrorListener mRecordDeviceListener = null;
	/**
	 * Read only when the Recorder is created, so setMicType must come before the first borrow to
	 * apply.
	 */
	int mMicType = 1;
	HashMap<Integer, AudioRecorder> audioRecorders = new HashMap<Integer, AudioRecorder>();
	private int seq_id = SEQ_INIT_VALUE;
	/**
	 * Counts consecutive silent callbacks in OnRecordDataListener; voiced audio resets it to 0.
	 */
	int mSilkInterv = 0;
	static final byte SILK_EMPTY_FRAME_20MS[] = { 0x00, (byte)0xfc };
	/**
	 * The 20 ms pattern repeated four times.
	 */
	static final byte SILK_EMPTY_FRAME_80MS[] = { 0x00, (byte)0xfc, 0x00, (byte)0xfc, 0x00, (byte)0xfc, 0x00, (byte)0xfc };
	/**
	 * The counter climbs from 0 to 26 on 26 silent callbacks; the 27th sees 26 > 25, sends the
	 * empty frame and resets.
	 */
	private static final int SILK_EMPTY_FRAME_INERTV = 25;
	
	private static final int SILKEX_EMPTY_FRAME_INTERV = 50;
	
	int mSilkExInterv = 0;
	
    /**
     * True when no entry is borrowed, including when the map is empty after release.
     */
    private boolean shouldReleaseRecorder() {
    	for(int id : audioRecorders.keySet()) {
    		if(audioRecorders.get(id).isBorrowd) {
    			return false;
    		}
    	}
    	return true;
    }
	/**
	 * The default AT_1ON1 entry uses Speex mode 2 at 8000 Hz, a 20 ms interval, no voice split and
	 * no borrower.
	 */
	public AudioTapeManager() {
		MediaLog.logVerbose(this, "AudioTapeManager created in thread " + Thread.currentThread().getId());
		mHandlerThread = new HandlerThread("AudioTapeManager Handler Thread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());				
		
		synchronized(audioRecorders) {
			audioRecorders.put(AT_1ON1, new AudioRecorder(INVALID_ID, false, encoderSpeexMode2, true, 8000, false, 20));
		}
	}
	
	public void borrowRecorder(final int type,final int id) {
		mHandler.post(new Runnable() {
			

			@Override
			public void run() {
				MediaLog.logDebug(this, "OP BORROW : id " + id + " borrowed audioRecorder " + type);
				boolean isVoiceSplit = false;
				int recordInterval;
				synchronized(audioRecorders) {
					// type must already be a key in the map, because get would return null here.
					audioRecorders.get(type).id = id;
					audioRecorders.get(type).isBorrowd = true;
					isVoiceSplit = audioRecorders.get(type).isSplitVoice;
					recordInterval = audioRecorders.get(type).recordInterval;
				}
				// Only the first borrow creates the Recorder; later borrows reuse it with the
				// interval and listener chosen then.
				if (mRecorder == null) {
					try {
						mRecorder = new Recorder(RECORDER_SAMPLE_RATE, mMicType, recordInterval);
						
						// Split voice selects the pairing listener; otherwise frames are packed by
						// OnRecordDataListener.
						if (isVoiceSplit)
							mRecordDataListener = new OnRecordDataListenerEx();
						else mRecordDataListener = new OnRecordDataListener();
						mRecorder.setRecordDataHandler(mRecordDataListener);
						mRecorder.start();
					} catch(Exception e) {
						YYLogger.error("yy-media", "##Initialize Recorder Device Failed!", e);
						// The error listener is told whether the Recorder constructor or start
						// threw.
						if(null != mRecordDeviceListener) {
							mRecordDeviceListener.onError();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends encoded frames either one at a time or two per call, depending on SdkConfig, and emits
	 * empty SILK keep-alive frames during long silence.
	 */
	private class OnRecordDataListenerEx implements RecordListener {

		private int frameIdx = 0;
		private byte firstFrame[] = null;
		private int firstFrameLen = 0;
		private boolean firstSilence = false;
		@Override
		public void onRecordData(byte[] data, boolean isSilence) {
			int packetType;
			synchronized(audioRecorders) {
				AudioRecorder ar = audioRecorders.get(AT_1ON1);
				if(null == ar) {
					YYLogger.error("yy-media", ">>>> no audio recorder now! onRecordData()");
					return;
				}
				if(ar.isStarted && ar.encoder.encoderReady) {
					if(!isSilence) {
						boolean silence = true;
						// With one frame per packet, each complete frame goes out alone with a
						// null second part of length 0.
						if(SdkConfig.getInstance().getFrameNumInVoiceEx() == 1) {
							packetType = ar.encoder.encodeData(data);
							// 200 and 201 both mean a complete frame was produced, and 200 marks
							// it silent; any other result sends nothing.
							if(packetType == 201 || packetType == 200)
							{
							    frameIdx = 0;
							    silence = (packetType == 200);
							    if (null != mEncodedDataExHandler) {
							    	mEncodedDataExHandler.onDataEx(ar.encoder.result, ar.encoder.bufIdx, 
							    			null, 0, 
							    		ar.encoder.mCodec,  ar.encoder.mQuality, 
							    		getSeqId(), silence);
							    }
							}
							// These encoder counters reset after every encode call, whether or not
							// a frame was sent.
							ar.encoder.packetNum = 0;
							ar.encoder.silenceNum = 0;
							ar.encoder.bufIdx = 0;
						}
						else {
							// Allocated once, sized to the encoder's full packet, to hold the
							// held-back first frame.
							if (null == firstFrame)
								firstFrame = new byte[ar.encoder.mFullPacketSize];
	
							packetType = ar.encoder.encodeData(data);
							if(packetType == 201 || packetType == 200)
							{
							    // Two encoded frames are sent together: keep the first, send on the second
							    frameIdx = (frameIdx + 1) % 2;
							    // frameIdx goes 0 to 1 on the first frame, which is copied and
							    // held, then 1 to 0 on the second, which sends both.
							    if (0 != frameIdx) {
							    	System.arraycopy(ar.encoder.result, 0, firstFrame, 0, ar.encoder.bufIdx);
							    	firstFrameLen = ar.encoder.bufIdx;
							    	firstSilence = (packetType == 200);
							    } 
							    else {
							    	// The pair is silent only when both frames are 200; for
							    	// example, 200 then 201 gives false.
							    	silence = (packetType == 200 ? firstSilence : false);
								    if (null != mEncodedDataExHandler) {
								    	mEncodedDataExHandler.onDataEx(firstFrame, firstFrameLen, 
							    			ar.encoder.result, ar.encoder.bufIdx, 
							    			ar.encoder.mCodec,  ar.encoder.mQuality, 
							    			getSeqId(), silence);
								    	firstFrameLen = 0;
								    }
							    }
								ar.encoder.packetNum = 0;
								ar.encoder.silenceNum = 0;
								ar.encoder.bufIdx = 0;
							}
						}
						// Any voiced callback restarts the keep-alive count.
						mSilkExInterv = 0;
					}
					else if (!SdkConfig.getInstance().isSecondEnabled() && ar.encoder.mCodec == 4) {
						// With a threshold of 50, the 52nd consecutive silent callback sends the
						// frame.
						if (mSilkExInterv <= SILKEX_EMPTY_FRAME_INTERV) {
							mSilkExInterv++;
						} else {
							YYLogger.info("yy-media", "audio sending a 40ms empty frame.");
							mSilkExInterv = 0;
							if (null != mEncodedDataExHandler) {
								// The same 2-byte frame fills both halves; isSilence is true on
								// this branch.
								mEncodedDataExHandler.onDataEx(SILK_EMPTY_FRAME_20MS,
										SILK_EMPTY_FRAME_20MS.length, 
										SILK_EMPTY_FRAME_20MS,
									SILK_EMPTY_FRAME_20MS.length, 
									ar.encoder.mCodec, 
									ar.encoder.mQuality, 
									getSeqId(), isSilence);
							}
							
							ar.encoder.packetNum = 0;
							ar.encoder.silenceNum = 0;
							ar.encoder.bufIdx = 0;
						}
					}

				}
			}
		}

		@Override
		public void onRecordError() {
			if(null != mRecordDeviceListener) {
				mRecordDeviceListener.onError();
			}
		}

	}

	/**
	 * Packs mFramePerPacket encoded frames into one packet before handing it to
	 * mEncodedDataHandler.
	 */
	private class OnRecordDataListener implements RecordListener {

		@Override
		public void onRecordData(byte[] data, boolean isSilence) {
			synchronized (audioRecorders) {
				AudioRecorder ar = audioRecorders.get(AT_1ON1);
				if(null == ar) {
					YYLogger.error("yy-media", ">>>> no audio recorder now! onRecordData()");
					return;
				}
				if(ar.isStarted && ar.encoder.encoderReady) {
					if(!isSilence) {
						int packetType = ar.encoder.encodeData(data);
						boolean silence = true;
						
						if(packetType == 201 || packetType == 200) 
						{
							// The packet goes out only when the frame count reaches
							// mFramePerPacket; for example, with 4 frames and silenceNum 3 it is
							// sent as not silent.
							if(ar.encoder.packetNum == ar.encoder.mFramePerPacket){
								silence = (ar.encoder.silenceNum != ar.encoder.mFramePerPacket ? false : true);
								if (null != mEncodedDataHandler) {
									mEncodedDataHandler.onData(ar.encoder.result, ar.encoder.mCodec, ar.encoder.mQuality, ar.encoder.bufIdx, getSeqId(), silence);
								}
								
								ar.encoder.packetNum = 0;
								ar.encoder.silenceNum = 0;
								ar.encoder.bufIdx = 0;
							}					
						}
						mSilkInterv = 0;
					}
					else if (!SdkConfig.getInstance().isSecondEnabled() && ar.encoder.mCodec == 4) {
						// The same counting as the split listener, with a threshold of 25, so the
						// 27th consecutive silent callback sends.
						if (mSilkInterv <= SILK_EMPTY_FRAME_INERTV) {
							mSilkInterv++;
						} else {
							YYLogger.info("yy-media", "audio sending a 80ms empty frame.");
							mSilkInterv = 0;
							
							if (null != mEncodedDataHandler) {
								// The 8-byte keep-alive is always flagged silent.
								mEncodedDataHandler.onData(SILK_EMPTY_FRAME_80MS, ar.encoder.mCodec, ar.encoder.mQuality, SILK_EMPTY_FRAME_80MS.length, 
										getSeqId(), true);
							}
							
							ar.encoder.packetNum = 0;
							ar.encoder.silenceNum = 0;
							ar.encoder.bufIdx = 0;
						}
					}
				}
			}
		}

		@Override
		public void onRecordError() {
			if(null != mRecordDeviceListener) {
				mRecordDeviceListener.onError();
			}			
		}
		
	}
	
	/**
	 * The codes returned match setEncoderType's speexMode values; encoderSILKEx has no case, so a
	 * split-voice entry yields INVALID_ENCODER (-1).
	 */
	public int getEncoderType(final int type, int id) {
		int type_result = INVALID_ENCODER;
		MediaLog.logDebug(this, "getEncoderType");
		synchronized (audioRecorders) {
			Encoder encoder = audioRecorders.get(type).encoder;
			if(encoder != null) {
				if(encoder == encoderSpeexMode2) {
					type_result = 23;
				}
				else if(encoder == encoderSpeexMode8) {
					type_result = 0;
				}
				else if(encoder == encoderSILK) {
					type_result = 2;
				}
				else if(encoder == encoderIlbc) {
					type_result = 5;
				}
				else if(encoder == encoderIsac) {
					type_result = 7;
				}
			}
		}
		return type_result;
	}

	/**
	 * If seq_id passes Integer.MAX_VALUE it wraps negative and restarts at 20000, which is
	 * returned.
	 */
	public int getSeqId() {		
		seq_id += 2;
		if (seq_id < 0)
			seq_id = SEQ_INIT_VALUE;
		return seq_id;
	}
	
	/**
	 * Stops the handler thread, then releases the Recorder and every entry's encoder and empties
	 * the map.
	 */
	public void release() {
		MediaLog.logVerbose(this, "AudioTapeManager Quit");
		mHandlerThread.quit();
		// With mHandler null, later returnRecorder and stop calls run their task on the calling
		// thread.
		mHandler = null;
		// A return still queued was dropped by quit(); with every entry cleared below, the
		// Recorder goes here once the handler thread has ended.
		try {
			// Waiting for the thread means no queued task can touch mRecorder while it is released
			// here; an interrupt is ignored and release continues.
			mHandlerThread.join();
		} catch (InterruptedException e) {
		}
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		synchronized (audioRecorders) {
			for(int id : audioRecorders.keySet()) {
				// Each entry's encoder is released before the map is cleared.
				audioRecorders.get(id).encoder.release();
			}
			audioRecorders.clear();
		}
	}
	
	/**
	 * Clears the borrow mark for type and releases the Recorder when no borrows remain.
	 */
	public void returnRecorder(final int type, int id) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				synchronized (audioRecorders) {		
					AudioRecorder recorder = audioRecorders.get(type);
					// A missing entry, as after release, skips the clearing but still runs the
					// release check.
					if(recorder != null) {
						recorder.id = INVALID_ID;
						recorder.isBorrowd = false;
					}
				}
				// The shared Recorder is torn down only when no AudioRecorder entry is still borrowed;
				// this runs on the handler thread, after any borrow queued before it.
				if(shouldReleaseRecorder() && mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
			}
		};
		// mHandler is read once so the null check and the post use the same reference.
		Handler handler = mHandler;
		// post returns false once the looper has quit, so the task then runs inline and the
		// release still happens.
		if(handler == null || !handler.post(task)) {
			task.run();
		}
	}
	
	/**
	 * Applies to whichever Encoder object AT_1ON1 holds when the task runs, so a later
	 * setEncoderType switches to an encoder that never received this setting.
	 */
	public void setAGC(final boolean enable, final int value) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (audioRecorders) {
					audioRecorders.get(AT_1ON1).encoder.enableAGC(enable, value);
					MediaLog.logDebug(this, "set AGC " + enable + " val " +value);
				}
			}			
		});
	}
		
	public void setEncodedDataExHandler(EncodedDataExListener handler) {
		// The listeners read this on each packet; while it is null, packets are dropped but the
		// encoder counters still reset.
		this.mEncodedDataExHandler = handler;
	}
	
	public void setEncodedDataHandler(DataListener handler) {
		this.mEncodedDataHandler = handler;
	}
	
	/**
	 * speexMode uses the same codes that getEncoderType returns; an unknown value leaves the entry
	 * unchanged.
	 */
	public void setEncoderType(final int type, final int id, final int speexMode,final int SampleRate, final boolean enableVoiceSplit) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MediaLog.logDebug(this, "OP SetEncoderType");
				MediaLog.logVerbose(this, "Set encoder " + speexMode +" SampleRate " +SampleRate + " for audioRecorder " + type);
				synchronized (audioRecorders) {
					switch(speexMode) {
					case 0:
						audioRecorders.get(type).encoder = encoderSpeexMode8;
						audioRecorders.get(type).sampleFreq = SampleRate;
						audioRecorders.get(type).recordInterval = 20;
						audioRecorders.get(type).isSplitVoice = false;
						break;
					case 23:
						audioRecorders.get(type).encoder = encoderSpeexMode2;
						audioRecorders.get(type).sampleFreq = SampleRate;
						audioRecorders.get(type).recordInterval = 20;
						audioRecorders.get(type).isSplitVoice = false;
						break;
					case 2:
					    // Split voice pairs 20 ms SILK frames, while plain SILK records in 40 ms
					    // steps.
					    if (enableVoiceSplit) {
    						audioRecorders.get(type).encoder = encoderSILKEx;
    						audioRecorders.get(type).recordInterval = 20;
    						audioRecorders.get(type).isSplitVoice = true;
					    }
					    else {
    						audioRecorders.get(type).encoder = encoderSILK;
    						audioRecorders.get(type).recordInterval = 40;
    						audioRecorders.get(type).isSplitVoice = false;
					    }
						audioRecorders.get(type).sampleFreq = SampleRate;
						break;
					case 5:
						audioRecorders.get(type).encoder = encoderIlbc;
						audioRecorders.get(type).sampleFreq = SampleRate;
						audioRecorders.get(type).recordInterval = 20;
						audioRecorders.get(type).isSplitVoice = false;
						break;
					case 7:
						audioRecorders.get(type).encoder = encoderIsac;
						audioRecorders.get(type).sampleFreq = SampleRate;
						audioRecorders.get(type).recordInterval = 30;
						audioRecorders.get(type).isSplitVoice = false;
						break;
					default:
						MediaLog.logDebugWithSource(this, "unknown encoder type");
						break;					
					}
				}
			}			
		});
	}
	
	public void setMicType(int type) {
		// Takes effect only for a Recorder created after this call.
		MediaLog.logDebug(this, "Set MIC type " + type);
		mMicType = type;
	}
	
	public void setRecordDeviceListener(ErrorListener listener) {
		this.mRecordDeviceListener = listener;
	}
	
	/**
	 * Like setAGC, this targets the AT_1ON1 encoder as it is when the task runs.
	 */
	public void setVoiceDetect(final boolean enable) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (audioRecorders) {
					audioRecorders.get(AT_1ON1).encoder.enableVoiceDetect(enable);
					MediaLog.logDebug(this, "set VoiceDetect " + enable);
				}
			}			
		});
	}
	
	/**
	 * Listeners encode only when isStarted is set and the encoder reports encoderReady.
	 */
	public void start(final int type, final int id, String provider, int uid) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MediaLog.logDebug(this, "OP START : audioRecord " + type + " started by " + id );
				synchronized(audioRecorders) {
					audioRecorders.get(type).isStarted = true;
				}
			}
		});
	}
	
	/**
	 * Runs on the handler thread like start, so a stop takes effect after a start that is still
	 * queued.
	 */
	public void stop(final int type, int id) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				synchronized(audioRecorders) {
					AudioRecorder recorder = audioRecorders.get(type);
					if(recorder != null) {
						if(recorder.isStarted) {
							// Only isStarted is cleared; the borrow and the Recorder stay until
							// returnRecorder.
							audioRecorders.get(type).isStarted = false;
						}
					}
				}
			}
		};
		// Same inline fallback as returnRecorder, so stop still applies after release.
		Handler handler = mHandler;
		if(handler == null || !handler.post(task)) {
			task.run();
		}
	}	
}
