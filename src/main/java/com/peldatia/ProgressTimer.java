/*
 * A main-thread Handler loop: start posts tick once, and each tick runs the task and posts itself
 * again.
 */
package com.peldatia;

import android.os.Handler;

/**
 * Runs a task, such as blinking the current time, every half second from start until stop.
 */
final class ProgressTimer {

	static final long PERIOD_MILLISECONDS = 500L;

	/**
	 * Handler() binds to the Looper of the thread that creates it, so the timer must be made on
	 * such a thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			task.run();
			handler.postDelayed(this, PERIOD_MILLISECONDS);
		}
	};

	ProgressTimer(Runnable task) {
		this.task = task;
	}

	void start() {
		// running guards start, so two starts never queue two ticks; stop clears it and removes
		// the pending tick.
		if (!running) {
			running = true;
			handler.postDelayed(tick, PERIOD_MILLISECONDS);
		}
	}

	void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
