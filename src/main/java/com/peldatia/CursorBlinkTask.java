/*
 * Runnable that flips timeCurrentView between visible and invisible on each run; blinkVisible
 * holds the state to apply next and stays unchanged while the view is null.
 */
package com.peldatia;

import android.view.View;

final class CursorBlinkTask implements Runnable {
	final Audio68226 audio;
	
	CursorBlinkTask(Audio68226 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if(audio.timeCurrentView != null) {
			if(audio.blinkVisible) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
