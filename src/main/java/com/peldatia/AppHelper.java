/*
 * Writes a debug log entry under the AppHelper tag with the simple class name of each activity
 * passed to initialize; the class is used only through that static method.
 */
package com.peldatia;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the start-up services of the app builder (ratings, ads), which are not rebuilt
 * here: a screen's start is written to the log.
 */
final class AppHelper {

	private AppHelper() {
	}

	static void initialize(Activity activity) {
		Log.d("AppHelper", "started " + activity.getClass().getSimpleName());
	}
}
