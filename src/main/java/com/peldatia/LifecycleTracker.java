/*
 * Static helpers, one per lifecycle step of an activity, that send nothing anywhere and only write
 * a debug log line under this tag; an activity of class Foo resuming logs "resume Foo".
 */
package com.peldatia;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service's screen tracking, which is not rebuilt here: it writes each
 * step of a screen's life to the log and sends nothing.
 */
final class LifecycleTracker {

	private static final String TAG = "LifecycleTracker";

	private LifecycleTracker() {
	}

	private static void track(String step, Activity activity) {
		Log.d(TAG, step + " " + activity.getClass().getSimpleName());
	}

	static void onCreate(Activity activity) {
		track("create", activity);
	}

	static void onStart(Activity activity) {
		track("start", activity);
	}

	/**
	 * Takes no activity, so its line is only "restart" with no class name.
	 */
	static void onRestart() {
		Log.d(TAG, "restart");
	}

	static void onResume(Activity activity) {
		track("resume", activity);
	}

	static void onPause(Activity activity) {
		track("pause", activity);
	}

	static void onStop(Activity activity) {
		track("stop", activity);
	}

	static void onDestroy(Activity activity) {
		track("destroy", activity);
	}

	static void onBackPressed(Activity activity) {
		track("back", activity);
	}
}
