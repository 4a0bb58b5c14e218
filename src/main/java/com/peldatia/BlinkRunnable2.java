package com.peldatia;

/**
 * Toggles the current time view on each run, using finishing as the flag. Value 4 hides the view
 * but keeps its space.
 */
final class BlinkRunnable2 implements Runnable {
    final Audio68235 activity;

    BlinkRunnable2(Audio68235 audio68235) {
        this.activity = audio68235;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.finishing) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.finishing = !this.activity.finishing;
        }
    }
}
