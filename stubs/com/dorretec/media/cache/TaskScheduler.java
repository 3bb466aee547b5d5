package com.dorretec.media.cache;

import android.content.Context;

import java.util.Timer;

/**
 * Replacement for the ad SDK's poll scheduler: start runs a PollTimerTask every period
 * milliseconds on a java.util.Timer, which hands poll's value to onResult. Callers subclass it.
 */
public abstract class TaskScheduler {
	private Timer timer;

	public abstract int poll(Context context);

	public abstract void onResult(int msg);

	public synchronized void start(Context context, long period) {
		stop();
		timer = new Timer(true);
		timer.schedule(new PollTimerTask(this, context), 0, period);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
