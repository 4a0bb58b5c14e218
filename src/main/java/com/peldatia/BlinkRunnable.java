/*
 * Toggles the activity's current-time view on each run: shown when blinkVisible is set, hidden
 * otherwise, and then the flag flips. Nothing happens while the view is null.
 */
package com.peldatia;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio68234 activity;

    BlinkRunnable(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
