/*
 * Restores Audio68235's track info scroll view to trackInfoScrollY, taking the value at run time,
 * not at construction.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
    final Audio68235 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable22(Audio68235 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
