/*
 * Moves the seek bar and the position label to the service's position, then reposts
 * progressUpdater once a second while playback continues.
 */
package com.peldatia;

final class ProgressRunnableB implements Runnable {
    final Audio68117 activity;

    ProgressRunnableB(Audio68117 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null)
            return;

        if (activity.seekBar != null) {
            int position = activity.audioService.getCurrentPosition();

            // A position of -1 is still passed to the seek bar, and the label shows 0:00.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.updateCurrentTrackPositionLabel(TimeFormat.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.updateCurrentTrackPositionLabel("0:00");
            }

            // Once playback stops, rescheduling stops, so something else must post progressUpdater
            // again.
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        } else {
            // With no seek bar yet, updateSeekBar is called instead.
            activity.updateSeekBar();
        }
    }
}
