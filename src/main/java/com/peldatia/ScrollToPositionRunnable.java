/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with the horizontal offset
 * fixed at 0.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio68232 activity;
	final ScrollView scrollView;
	ScrollToPositionRunnable(final Audio68232 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
    @Override
    public final void run() {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
