/*
 * Moves the seek bar and time label to the service's current position, then posts the activity's
 * progressUpdater again after 1000 ms while the service is playing. A position of -1 is still
 * passed to the bar but shows 0:00. Without a seek bar, it calls updateSeekBar instead.
 */
package com.peldatia;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio68234 activity;

    ProgressUpdateRunnable3(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null) {
                int position = activity.audioService.getCurrentPosition();
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                activity.updateSeekBar();
            }
    }
}
