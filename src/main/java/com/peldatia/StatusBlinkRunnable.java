/*
 * Each run shows timeCurrent if blinkVisible is true, hides it otherwise, then flips the flag, so
 * repeated runs blink the view; a null view leaves the flag unchanged.
 */
package com.peldatia;

import android.view.View;

final class StatusBlinkRunnable implements Runnable {
	final Audio68232 activity;
	StatusBlinkRunnable(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.timeCurrent != null) {
			if (activity.blinkVisible) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
