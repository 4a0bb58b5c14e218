package com.peldatia;

import android.view.View;

/**
 * Each run toggles the current time's visibility, with debugFlag as the phase.
 */
final class ProgressTimerListener implements Runnable {
	final Audio68230 audio;

	ProgressTimerListener(Audio68230 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			audio.timeCurrentView.setVisibility(audio.debugFlag ? View.VISIBLE : View.INVISIBLE);
			audio.debugFlag = !audio.debugFlag;
		}
	}
}
