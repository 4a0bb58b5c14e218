/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, with x fixed at 0; the
 * field is read when run, not when constructed.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio68117 audio;
	final ScrollView view;
	
	ScrollToPositionTask(Audio68117 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
