/*
 * Mirrors audio service broadcasts onto the activity's playback controls: state changes, seek
 * position, now-playing text and errors. A broadcast is dropped unless the activity's playlist
 * matches the service's, so playback of another playlist does not change this screen. Each state
 * resets or keeps the seek bar and time text, picks the play or pause button and starts or stops
 * the progress timer, and then redraws the list rows. The receiver writes the activity's
 * package-private fields directly; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio68235$AudioServiceReceiver extends BroadcastReceiver {
	final Audio68235 activity;
	
	public Audio68235$AudioServiceReceiver(Audio68235 inActivity) {
		super();
		activity = inActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!activity.isPlayingPlaylist()) {
			// Broadcasts about other playlists are ignored.
			return;
		}

		if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.peldatia.extra.STATE");
			
			// The extra must name a PlaybackState constant exactly; valueOf throws for any other
			// name and for a missing extra.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Preparing, Stopped and Playing stop the progress timer and leave the time
					// view visible; only Paused starts the timer.
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// The seek bar may have been cleared by onStop, so it is looked up again
					// before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track text; a null
					// status text leaves the title as it is.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				default:
					break;
			}
			
			// Rows are redrawn after any state change so each row can show the new playback state.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing extra gives position 0. The value feeds both the seek bar, whose
				// maximum updateSeekBar sets from the track duration, and the current time label.
				int position = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
				
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormat.formatTime(position));
			}
		} else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
			// Empty or null text shows no-track. Non-empty text is blanked instead while the
			// service is stopped and the title shows something other than no-track, the same
			// result the Stopped case gives.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getPlaybackState() == PlaybackState.Stopped
					&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here.
		} else if ("com.peldatia.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the title unchanged.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
