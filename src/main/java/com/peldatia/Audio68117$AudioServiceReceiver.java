/*
 * Reacts to AudioService broadcasts only while the screen's playlist matches the service's, so
 * playback of another playlist leaves this screen untouched. A state change updates the title,
 * seek bar, play and pause buttons and the progress ticker for that state, then tells the list
 * adapter its data changed. Position broadcasts move the seek bar and time label, now-playing text
 * broadcasts set the title, and an error broadcast replaces the title with its message. All
 * changes go through the activity's package-visible fields and methods.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls from AudioService broadcasts about this screen's playlist.
 */
public class Audio68117$AudioServiceReceiver extends BroadcastReceiver {

	final Audio68117 activity;

	public Audio68117$AudioServiceReceiver(Audio68117 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {

			if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {

				String state = intent.getStringExtra("com.peldatia.extra.STATE");

				// valueOf throws if the STATE extra is missing or is not a PlaybackState constant
				// name.
				switch (PlaybackState.valueOf(state)) {

					case Preparing: {

						if (activity.audioService != null) {
							// The title is taken from the service as the track starts preparing;
							// without a connected service the old title stays.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						activity.startProgressTicker();

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}

						activity.updateCurrentTrackPositionLabel("0:00");
						break;
					}

					case Playing: {

						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.startProgressTicker();
						break;
					}

					case Stopped: {

						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.startProgressTicker();

						// The title is blanked on stop unless it already shows the no-track text,
						// which is kept.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					}

					case Paused: {

						activity.updatePlayPauseButtons(false);
						activity.stopProgressTicker();
						break;
					}

					default: {
						break;
					}
				}

				// The adapter is notified after every state change, including states the switch
				// does not handle.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {

				if (activity.seekBar != null) {
					// The position defaults to 0 when absent and is used both as seek bar progress
					// and, formatted, as the time label.
					int p = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(p);
					activity.updateCurrentTrackPositionLabel(TimeFormat.formatTime(p));
				}
			}
			else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String text = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");

				// An empty or missing text becomes the no-track text; a real text is still
				// replaced by an empty title when playback is stopped and the title is not the
				// no-track text, matching the Stopped case above.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getPlaybackState() == PlaybackState.Stopped)
						&& (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}

				activity.setTrackTitle(text);
			}
			else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.peldatia.broadcast.ERROR".equals(action)) {

				String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}

