/*
 * Scrolls the given view to the activity's trackInfoScrollY at horizontal position 0. The value is
 * read when the runnable runs, not when it is built.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToViewRunnable2 implements Runnable {
    final ScrollView view;
    final Audio68233 activity;

    ScrollToViewRunnable2(Audio68233 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
