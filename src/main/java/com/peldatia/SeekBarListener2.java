/*
 * Reacts only to user drags; the progress loop's setProgress calls arrive with fromUser false and
 * are skipped.
 */
package com.peldatia;

import android.widget.SeekBar;

/**
 * Seeks the service when the user moves the seek bar over this playlist's track.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio68228 activity;

	SeekBarListener2(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser || (activity.audioService == null)) {
			return;
		}
		// Seeks only when the service plays this screen's playlist, but the time text follows the
		// thumb either way.
		if (activity.isPlayingPlaylist()) {
			activity.audioService.seekTo(progress);
		}
		activity.setCurrentTimeText(TimeFormat.formatTime(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
