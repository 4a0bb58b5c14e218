/*
 * Reads the service's position into Audio68230's seek bar and time text, reposting progressUpdater
 * while playing.
 */
package com.peldatia;

/**
 * Moves the seek bar and the current time with the player, every second while it plays.
 */
final class ProgressUpdater implements Runnable {
	final Audio68230 audio;

	ProgressUpdater(Audio68230 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService == null) {
			return;
		}
		if (audio.seekBar != null) {
			int position = audio.audioService.getCurrentPosition();
			audio.seekBar.setProgress(position);
			// A position of -1 shows as "0:00"; 3725000 goes through TimeFormat and shows as
			// "1:02:05".
			audio.setCurrentTimeText((position != -1) ? TimeFormat.formatTime(position) : "0:00");
			// Reposts only while playing, so a pause ends the loop until progressUpdater is posted
			// again.
			if (audio.audioService.isPlaying()) {
				audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
			}
		}
		else {
			// Without a seek bar, progress updates are stopped.
			audio.progressTimer.stop();
		}
	}
}
