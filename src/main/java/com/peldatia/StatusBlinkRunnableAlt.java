/*
 * Each run shows currentTimeView if blinkVisible is true, hides it otherwise, then flips the flag,
 * so repeated runs blink the view; a null view leaves the flag unchanged.
 */
package com.peldatia;

import android.view.View;

final class StatusBlinkRunnableAlt implements Runnable {
	final Audio68233 activity;
	
	StatusBlinkRunnableAlt(final Audio68233 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
