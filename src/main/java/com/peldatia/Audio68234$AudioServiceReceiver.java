/*
 * Mirrors the playback service's broadcasts into the player controls of the Audio68234 activity it
 * was built with. It reads and writes that activity's package-visible fields (audioService,
 * seekBar, progressTimer, currentTimeView, statusText) and calls its helpers directly, so it has
 * to run on the activity's main thread while the activity is started. The activity registers it in
 * onStart and unregisters it in onStop. Each broadcast is dropped unless the service is playing
 * the activity's own playlist.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from AudioService broadcasts about this screen's playlist.
 */
public class Audio68234$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning screen; every update goes through its fields and helpers rather than through views
	 * found here.
	 */
	final Audio68234 activity;
	
	public Audio68234$AudioServiceReceiver(Audio68234 inActivity) {
		super();
		activity = inActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingPlaylist needs a bound service whose playlist matches the screen's, so
		// broadcasts from a service playing some other playlist, or arriving before the bind
		// completes, change nothing here.
		if (!activity.isPlayingPlaylist()) {
			return;
		}

		if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.peldatia.extra.STATE");
			
			// The extra must hold the exact name of a PlaybackState constant; Enum.valueOf throws
			// for any other value, including null.
			PlaybackState state = PlaybackState.valueOf(stateName);
			switch (state) {
				// A new track is being prepared: take the title from the service, show the pause
				// button, stop the timer and leave the current time visible, and reset position to
				// 0:00 until Playing brings a real duration.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// seekBar is nulled in the activity's onStop, so it is looked up again before
				// being reset. The title is blanked unless it currently shows the no_track text.
				case Stopped:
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
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// updateSeekBar sets the bar's max to the new duration, so it must run before
					// later position broadcasts are applied.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeView != null) {
						activity.progressTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// The timer runs only while paused; every other state stops it and makes the
					// current time visible again.
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				default:
					break;
			}
			
			// Any state change can move the current track or its state, so the list rows are
			// redrawn.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// The position is put on the bar unchanged, in the same unit as the duration
				// updateSeekBar gave to setMax, and the same value is formatted for the time
				// label.
				int position = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
				
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormat.formatTime(position));
			}
		} else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
			// A null or empty text falls back to no_track. A non-empty text is replaced by an
			// empty one while the service is stopped and the title is not already the no_track
			// text, which matches the blanking done for the Stopped state.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getPlaybackState() == PlaybackState.Stopped
					&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.peldatia.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
			// A missing message leaves the current title in place.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
