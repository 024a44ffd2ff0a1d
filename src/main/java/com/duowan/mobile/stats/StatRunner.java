/*
 * Runs call statistics on a Handler bound to the Daemon looper: start posts run, and run reposts
 * itself every second while running is true. Every 60th run sends a composite of video connection,
 * playback and misc stats to the stats holder, while other runs only sample. Each run pushes rates
 * and packet counts to the sender, and every third run turns counter deltas into loss and downlink
 * resend rates for the prober info. stop ends the loop and sends a final report that includes
 * CallStat.
 */
package com.duowan.mobile.stats;

import android.os.Debug;
import android.os.Handler;

import com.duowan.mobile.connect.PrimaryConnectionListener;
import com.duowan.mobile.ipc.VideoCallbackSender;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.player.Daemon;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.Utils;
import com.duowan.mobile.xiaomi.videosdk.YYVideoService;

public class StatRunner implements PrimaryConnectionListener, Runnable {

	/**
	 * Delay between runs, so a full report goes out about every 60 seconds and a loss sample about
	 * every 3.
	 */
	private static final long INTERVAL_MS = 1000;
	private static final int FULL_REPORT_PERIOD = 60;
	private static final int RESEND_PERIOD = 3;
	
	private Handler handler;
	/**
	 * Checked by run before reposting; volatile so a write by stop on another thread is seen.
	 */
	private volatile boolean running;
	
	private CallStat callStat = new CallStat();
	/**
	 * Counts completed runs; start does not reset it, and it is 0 on the first run, so that run
	 * sends a full report.
	 */
	private int tick = 0;
	
	private NetStatsTracker collector = new NetStatsTracker();
	private MiscStat miscStat = new MiscStat();

	private VideoCallbackSender sink;
	
	public StatRunner(VideoCallbackSender sender) {
		handler = new Handler(Daemon.getLooper());
		sink = sender;
	}
	
	/**
	 * Until finishStats runs, callTime holds the start wall-clock time in milliseconds truncated
	 * to int; connectTime is startTime truncated the same way.
	 */
	private void resetCallStat(long startTime) {
		callStat.callTime = (int) System.currentTimeMillis();
		callStat.sendBytes = 0;
		callStat.recvBytes = 0;
		callStat.connectTime = (int) startTime;
	}
	
	/**
	 * Same report as the periodic one but with callStat added, whose byte totals are read from the
	 * collector before update(now).
	 */
	private void finishStats() {
		long now = System.currentTimeMillis();
		callStat.callTime = (int) (now - callStat.callTime) / 1000;
		callStat.sendBytes = (int) collector.getLastBytesSent();
		callStat.recvBytes = (int) collector.getLastBytesRecv();
		collector.update(now);
		
		VideoConStat videoConStats = collector.getConStat();
		PlayStat playStats = collector.getSnapshot();
		
		sampleMemory();
		
		CompositeStat compositeStat = new CompositeStat();
		compositeStat.addChild(videoConStats);
		compositeStat.addChild(playStats);
		compositeStat.addChild(miscStat);
		compositeStat.addChild(callStat);
		
		ConnectionHub.getStatsHolder().sendStat(compositeStat);
		YYLogger.debug("yy-stat", videoConStats.toString());
		YYLogger.debug("yy-stat", playStats.toString());
		YYLogger.debug("yy-stat", miscStat.toString());
		YYLogger.debug("yy-stat", callStat.toString());
	}

	/**
	 * processMem is the total PSS that Debug.MemoryInfo reports, in kilobytes.
	 */
	private void sampleMemory() {
		miscStat.netType = Utils.getNetworkType(YYVideoService.context());

		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		miscStat.processMem = memoryInfo.getTotalPss();
	}
	
	/**
	 * Every change of primary connection resets the collector, so its counts start over for the
	 * new connection.
	 */
	@Override
	public void onPrimaryEmpty() {
		collector.reset();
	}

	@Override
	public void onPrimaryConnected() {
		collector.reset();
	}
	
	@Override
	public void onPrimaryChange() {
		collector.reset();
	}

	/**
	 * Resets the call stats and posts the first run to the handler with no delay.
	 */
	public void start(long startTime) {
		YYLogger.info("yy-stat", "StatRunner started");
		resetCallStat(startTime);
		running = true;
		handler.post(this);
	}

	/**
	 * removeCallbacks drops a pending run and running=false stops a run in progress from
	 * reposting; the final report is then built on the calling thread.
	 */
	public void stop() {
		YYLogger.info("yy-stat", "StatRunner stopped");
		running = false;
		handler.removeCallbacks(this);
		finishStats();
	}
	
	@Override
	public void run() {
		// -1 means not computed; onStatSample gets -1 for each value whose delta was not positive
		// this period.
		float loss = -1;
		float DlResendNoDupRate = -1;
		
		/* Collect Stats from Net Layer */
		long now = System.currentTimeMillis();
		// Runs 0, 60, 120, … do a full update and send, and other runs only sample.
		if ((tick % FULL_REPORT_PERIOD) == 0) {
			
			collector.update(now);
			
			VideoConStat videoConStats = collector.getConStat();
			PlayStat playStats = collector.getSnapshot();
			
			sampleMemory();
			
			CompositeStat compositeStat = new CompositeStat();
			compositeStat.addChild(videoConStats);
			compositeStat.addChild(playStats);
			compositeStat.addChild(miscStat);
			
			ConnectionHub.getStatsHolder().sendStat(compositeStat);
			YYLogger.debug("yy-stat", videoConStats.toString());
			YYLogger.debug("yy-stat", playStats.toString());
			YYLogger.debug("yy-stat", miscStat.toString());

		}
		else {
			collector.sampleStats(now, false);
		}
		VideoConStat videoConStats = collector.getConStat();
		
		if (videoConStats != null) {
			sink.sendStatistics(videoConStats.recvCodeRate, videoConStats.sendCodeRate,
					(int) ConnectionHub.videoSink.getSentPackets(),
					(int) ConnectionHub.videoSink.getRecvPackets());
		}
		else {
			sink.sendStatistics(0, 0, 0, 0);
		}
		
		
		tick++;
		// tick is already incremented here, so this fires on runs 3, 6, 9, …
		if((tick % RESEND_PERIOD) == 0) {
			if (videoConStats != null) {
				/* Calculate Loss */
				int newSendNoDup = videoConStats.pktDataSendNoDup;
				// Each delta is taken against the value saved at the previous third-run sample;
				// the prev fields start at 0, so the first delta is the whole counter.
				int diffSendNoDup = newSendNoDup - prevSendNoDup;
				prevSendNoDup = newSendNoDup;
				// Example: a NoDup delta of 100 and an All delta of 120 give loss (120 - 100) /
				// 100 = 0.2. prevSendAll advances only in this branch.
				if (diffSendNoDup > 0) {
					int newSendAll = videoConStats.pktDataSendAll;
					int diffSendAll = newSendAll - prevSendAll;
					prevSendAll = newSendAll;
					loss = (diffSendAll - diffSendNoDup) * 1.0f / diffSendNoDup;
				}
				
				/* Calculate DlResendNoDupRate */
				int newRecvAllData = videoConStats.pktDataRecvAll;
				int diffRecvAllData = newRecvAllData - prevRecvAll;
				prevRecvAll = newRecvAllData;
				
				int newRecvNoDupData = videoConStats.pktDataRecvNoDup;
				int diffRecvNoDupData = newRecvNoDupData - prevRecvNoDup;
				prevRecvNoDup = newRecvNoDupData;
				YYLogger.verbose("yy-control", "recvAll=" + videoConStats.pktDataRecvAll + ", recvAllDelta=" + diffRecvAllData
						+ ", recvNoDup=" + videoConStats.pktDataRecvNoDup + ", recvNoDupDelta=" + diffRecvNoDupData);
				
				int DlResendNoDupNum = ConnectionHub.connManager.getEmptyFrames();
				int DlResendNoDupDiff = DlResendNoDupNum - prevDlResendNoDup;
				prevDlResendNoDup = DlResendNoDupNum;
				// Example: a getEmptyFrames delta of 10 and a diffRecvNoDupData of 90 give 10 /
				// (90 + 10) = 0.1.
				if(DlResendNoDupDiff>0){
					DlResendNoDupRate = DlResendNoDupDiff*1.0f / (diffRecvNoDupData + DlResendNoDupDiff);
				}

				int DlResendNum = ConnectionHub.connManager.getNotReadyFrames();
				int DlResendDiff = DlResendNum - prevDlResendNum;
				prevDlResendNum = DlResendNum;
				
				YYLogger.debug("yy-control", "dlResendNoDupNum=" + DlResendNoDupNum + ", dlResendNoDupDelta=" + 
						DlResendNoDupDiff + ", downResendRate=" + DlResendNoDupRate + ", dlResendNum=" + DlResendNum
						+ ", dlResendDelta=" + DlResendDiff);
				/*
				 * calculate validResendRate
				 *	本周期播放的包数
				 *	本周期有效重传包数
				 * 	有效重传率=本周期有效重传包数/本周期播放的包数
				 */
				
				int playCount = ConnectionHub.connManager.getCachedFrames();
				int playDelta = playCount - prevPlayPackets;
				
				int validResendPackets = ConnectionHub.connManager.getNormalFrames();
				int validResendPacketsDelta = validResendPackets - prevValidResend;
				prevPlayPackets = ConnectionHub.connManager.getCachedFrames();
				prevValidResend = ConnectionHub.connManager.getNormalFrames();

				YYLogger.debug("yy-control", "play packets = " + playDelta + ", valid resend packet = " + validResendPacketsDelta +
						"valid resend rate = " + validResendPacketsDelta * 1.0f / playDelta);
			}
			
			// Called every third run, even when videoConStats is null, in which case both values
			// are -1.
			ConnectionHub.getConnProberInfo().onStatSample(loss, DlResendNoDupRate);
		}
		
		
		if (running) {
			handler.postDelayed(this, INTERVAL_MS);
		}
	}

	/**
	 * Counter values from the last third-run sample; neither start nor collector.reset clears
	 * them.
	 */
	private int prevSendNoDup;
	private int prevSendAll;
	private int prevRecvAll;
	private int prevRecvNoDup;
	private int prevDlResendNoDup;
	private int prevDlResendNum;
	private int prevPlayPackets;
	private int prevValidResend;
	
}
