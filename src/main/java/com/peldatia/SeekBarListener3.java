/*
 * Seeks the audio service to the new progress only for user drags, with a service set and
 * isPlayingPlaylist true; touch start and stop are ignored.
 */
package com.peldatia;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio68232 activity;
	SeekBarListener3(final Audio68232 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			
			// The time text follows the drag even when no seek is sent.
			activity.setCurrentTimeText(TimeFormat.formatTime(progress));
		}
	}
}
