/*
 * Runnable that syncs the seek bar and time label with the service position. A position of -1
 * shows 0:00. It reposts seekUpdater every 1000 ms only while playing, and with no seek bar it
 * defers to updateSeekBar.
 */
package com.peldatia;

final class ProgressUpdateTask implements Runnable {
	final Audio68226 audio;
	
	ProgressUpdateTask(Audio68226 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if(audio.audioService != null) {
			if(audio.seekBar != null) {
				int pos = audio.audioService.getCurrentPosition();
				if(pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(TimeFormat.formatTime(pos));
				} else {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");
				}
				if(audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			} else {
				audio.updateSeekBar();
			}
		}
	}
}
