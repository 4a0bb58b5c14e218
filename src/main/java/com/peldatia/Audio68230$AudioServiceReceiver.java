/*
 * Turns player-service broadcasts into screen updates on the Audio68230 activity passed to the
 * constructor. onReceive first checks that the activity's playlist matches the one the service
 * holds, then dispatches on the intent action. State changes drive the seek bar, time text and
 * play/pause buttons. Position changes move the seek bar, text changes set the title, and error
 * broadcasts show their message. It reads and writes the activity's package-visible fields
 * (seekBar, statusText, audioService) directly. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
* Audio68230 - Broadcast receiver for player service
*/

public class Audio68230$AudioServiceReceiver extends BroadcastReceiver {

	final Audio68230 activity;

	public Audio68230$AudioServiceReceiver(final Audio68230 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about a different playlist are dropped entirely, so a screen showing another
		// list keeps its own title, buttons and seek bar.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.peldatia.extra.STATE");
				final int playerType = intent.getIntExtra("com.peldatia.extra.PLAYER_TYPE", 0);

				// Enum valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState, and NullPointerException when the STATE extra is missing.
				switch (PlaybackState.valueOf(state)) {
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();

					// The title is blanked only when it is not already the no_track placeholder,
					// so that placeholder stays visible after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					// Preparing shows the pause button and puts progress back at zero and 0:00
					// before any position broadcast for the new track arrives.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.pauseProgressTimer();
					break;
				}

				// The list is redrawn after every state change so rows that depend on playback
				// state are rendered again.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A broadcast without the SEEK_POSITION extra reads as 0 and moves the bar
					// back to the start.
					int position =
						intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormat.formatTime(position));
				}
			} else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text =
					intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows no_track. With the service stopped and a real title
				// on screen, the incoming text is replaced by "" so the title is blanked.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on track change.
			} else if ("com.peldatia.broadcast.ERROR".equals(action)) {
				String errorMessage =
					intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
