/*
 * Runnable that restores the vertical scroll of the info view from the activity's saved
 * trackInfoScrollY; the horizontal offset is always 0.
 */
package com.peldatia;

import android.widget.ScrollView;

/**
 * Scrolls the track info back to where it was.
 */
final class InfoScrollTask implements Runnable {
	final Audio68228 activity;
	final ScrollView scrollView;

	InfoScrollTask(Audio68228 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
