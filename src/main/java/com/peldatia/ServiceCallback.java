/*
 * Blinks Audio68228's current time view, one flip per run.
 */
package com.peldatia;

import android.view.View;

/**
 * Each run toggles the current time's visibility, with blinkVisible as the phase.
 */
final class ServiceCallback implements Runnable {
	final Audio68228 activity;

	ServiceCallback(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// With no view, blinkVisible is left unchanged, so the phase resumes when the view
		// returns.
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
