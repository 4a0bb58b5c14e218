/*
 * Reads the service's position into the activity's seek bar and time text, then reposts
 * progressUpdater while playing.
 */
package com.peldatia;

/**
 * Moves the seek bar and the current time with the player, every second while it plays.
 */
final class ProgressTask implements Runnable {
	final Audio68228 activity;

	ProgressTask(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
		if (activity.seekBar != null) {
			int position = activity.audioService.getCurrentPosition();
			activity.seekBar.setProgress(position);
			// A position of -1 shows as "0:00"; any other goes through TimeFormat, so 65000 shows
			// as "1:05".
			activity.setCurrentTimeText((position != -1) ? TimeFormat.formatTime(position) : "0:00");
			// Reposts only while playing, so a pause ends the one-second loop until
			// progressUpdater is posted again.
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
		}
		else {
			activity.updateSeekBar();
		}
	}
}
