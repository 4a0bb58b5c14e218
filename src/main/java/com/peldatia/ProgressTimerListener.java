/*
 * Blinks Audio68230's current time view, one flip per run.
 */
package com.peldatia;

import android.view.View;

/**
 * Each run toggles the current time's visibility, with blinkVisible as the phase.
 */
final class ProgressTimerListener implements Runnable {
	final Audio68230 audio;

	ProgressTimerListener(Audio68230 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no view, blinkVisible is not flipped, so the phase holds until the view exists.
		if (audio.timeCurrentView != null) {
			audio.timeCurrentView.setVisibility(audio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
