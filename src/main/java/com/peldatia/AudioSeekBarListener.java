/*
 * Seek bar listener for Audio68117 that reacts only to changes made by the user; programmatic
 * setProgress calls are ignored.
 */
package com.peldatia;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio68117 audio;
	
	AudioSeekBarListener(Audio68117 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) {
			// With no audio service nothing happens; with one, playback seeks only while a
			// playlist is playing, but the position label is updated either way.
			if(audio.audioService != null) {
				if(audio.isPlayingPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				audio.updateCurrentTrackPositionLabel(TimeFormat.formatTime(progress));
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
