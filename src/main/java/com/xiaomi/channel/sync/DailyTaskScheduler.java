package com.xiaomi.channel.sync;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedules periodic tasks whose runnables are posted to a handler.
 */
public class DailyTaskScheduler {
	private final Timer timer;
	final Handler handler;
	
	public DailyTaskScheduler(Handler handler) {
		// Non-daemon timer; cancelAll must be called or its thread keeps running.
		this.timer = new Timer(false);
		this.handler = handler;
	}
	
	public void cancelAll() {
		// After cancel no further tasks can be scheduled on this instance.
		timer.cancel();
	}
	
	public void scheduleDailyRobotSync(Context context) {
		// Repeats every 86400000 ms, i.e. 24 hours, after the first delay.
		scheduleTask(context, new MorningRobotSync(this, context),
		        SyncHelper.getDelayUntil("10:00"),
		        86400000L);

		scheduleTask(context, new EveningRobotSync(this, context),
		        SyncHelper.getDelayUntil("18:00"),
		        86400000L);
	}
	
	/**
	 * Schedules a runnable to be posted after the delay and then at the interval
	 */
	public void scheduleTask(Context context, Runnable runnable, long delay, long interval) {
		// The timer thread only posts; the runnable itself runs on the handler's thread.
		timer.schedule(new PostRunnableTask(this, runnable), delay, interval);
	}
	
	public void scheduleTimerTask(TimerTask timerTask, long delay, long interval) {
		timer.schedule(timerTask, delay, interval);
	}
}
