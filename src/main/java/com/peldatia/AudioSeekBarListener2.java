/*
 * Seek bar listener for Audio68226 that reacts only to changes made by the user and ignores
 * programmatic ones.
 */
package com.peldatia;

import android.widget.SeekBar;

final class AudioSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio68226 audio;
	
	AudioSeekBarListener2(Audio68226 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) {
			// Nothing happens without an audio service; the seek applies only while a playlist
			// plays, yet the current time label follows the thumb in every case.
			if(audio.audioService != null) {
				if(audio.isPlayingPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				audio.setCurrentTime(TimeFormat.formatTime(progress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
