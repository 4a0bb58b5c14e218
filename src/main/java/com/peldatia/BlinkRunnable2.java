package com.peldatia;

import android.view.View;

/**
 * Toggles the current time view on each run, using blinkVisible as the flag. INVISIBLE hides the view
 * but keeps its space.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio68235 activity;

    BlinkRunnable2(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
