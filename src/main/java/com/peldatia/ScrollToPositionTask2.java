/*
 * Scrolls the given ScrollView to trackInfoScrollY of Audio68226, with x kept at 0; the offset is
 * read at run time.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	final Audio68226 audio;
	final ScrollView view;
	
	ScrollToPositionTask2(Audio68226 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
