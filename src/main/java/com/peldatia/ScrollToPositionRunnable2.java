/*
 * Scrolls the track info scroll view to trackInfoScrollY, read when the runnable runs rather than
 * when it is created.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio68234 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio68234 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
