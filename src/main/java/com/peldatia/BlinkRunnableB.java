package com.peldatia;

import android.view.View;

/**
 * Each run toggles visibility, with blinkVisible as the phase. With no view, the phase stays
 * unchanged.
 */
final class BlinkRunnableB implements Runnable {
    final Audio68117 activity;

    BlinkRunnableB(Audio68117 activity) {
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
