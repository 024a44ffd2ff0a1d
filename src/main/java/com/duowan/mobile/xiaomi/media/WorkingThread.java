/*
 * The single thread that runs ReadTask and then TimeoutTask for one AudioPlayer. It records its
 * tid so setPlaying can change its priority later, and sets its starting priority from the playing
 * flag. An interrupt while waiting on the latch skips both tasks, so neither decoding nor teardown
 * happens.
 */
package com.duowan.mobile.xiaomi.media;

import android.os.Process;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import java.util.concurrent.CountDownLatch;

class WorkingThread extends Thread {

    private final CountDownLatch startSignal;
    private final CountDownLatch doneSignal;

    final AudioPlayer audioPlayer;

    WorkingThread(AudioPlayer audioPlayer, CountDownLatch startSignal, CountDownLatch doneSignal) {
        super("AudioPlayer Working thread");
        this.audioPlayer = audioPlayer;
        this.startSignal = startSignal;
        this.doneSignal = doneSignal;
    }

    @Override
    public void run() {
        try {
            audioPlayer.mWorkingThreadTid = Process.myTid();
            int priority = audioPlayer.playing ? -12 : Process.THREAD_PRIORITY_DEFAULT;
            Process.setThreadPriority(priority);
            MediaLog.logVerbose(this, "set priority of thread " + audioPlayer.mWorkingThreadTid + " to " + priority);
            MediaLog.logInfo(this,
                "AudioPlayer " + audioPlayer.uid + " working thread created in thread:" + Thread.currentThread().getId());
            // The tid and priority are set before doneSignal, so play sees mWorkingThreadTid once
            // it returns.
            startSignal.await();
            doneSignal.countDown();
            audioPlayer.mReadTask.run();
            audioPlayer.mTimeout.run();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MediaLog.logVerbose(this,
            "AudioPlayer working thread exit in thread:" + Thread.currentThread().getId());
    }

}
