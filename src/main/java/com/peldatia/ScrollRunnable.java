/*
 * Scrolls the view to trackInfoScrollY, reading the value when run rather than when the runnable
 * is built.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio68053 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio68053 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
