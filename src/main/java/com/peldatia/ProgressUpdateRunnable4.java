/*
 * Copies the player position into the seek bar and time label, and posts the activity's
 * progressUpdater again after 1000 ms while the service is playing.
 */
package com.peldatia;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio68235 activity;

    ProgressUpdateRunnable4(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, while the bar
                // still receives -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // Once isPlaying is false no new post is made, so updates stop until
                // progressUpdater is posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // With no seek bar yet, updateSeekBar is called instead and nothing is reposted.
            this.activity.updateSeekBar();
        }
    }
}
