/*
 * Turns playback broadcasts from the audio service into updates on the owning activity, and only
 * while the service holds that activity's playlist. State changes drive the play and pause
 * buttons, seek bar, time label and time blinking. Position updates move the seek bar and the time
 * text. Now-playing text and error broadcasts replace the track title. Every state change ends by
 * redrawing the list rows.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68233$AudioServiceReceiver extends BroadcastReceiver {
		
		/**
		 * Activity whose views and service handle each broadcast updates; Audio68233.onStart
		 * registers this receiver and onStop unregisters it.
		 */
		final Audio68233 activity;
		
		public Audio68233$AudioServiceReceiver(Audio68233 receiver) {
			activity = receiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isPlaylistPlaying is true only when the service's playlist matches the activity's,
			// so broadcasts about another playlist change nothing on this screen.
			if (activity.isPlaylistPlaying()) {
				if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.peldatia.extra.STATE");
				    int playerTypeInt = intent.getIntExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			    	// valueOf needs the extra to hold an exact PlaybackState constant name; a
			    	// missing extra or an unknown name throws before any view is touched.
			    	switch (PlaybackState.valueOf(stateString)) {
		    		case Preparing:
		    			if (activity.audioService != null) {
		    				activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    			}
		    			// Preparing already shows the pause button and resets the seek bar and
		    			// time to zero for the new track.
		    			activity.updatePlayPauseButtons(true);
		    			activity.stopTimeBlinking();
		    			if (activity.seekBar != null) {
		    				activity.seekBar.setProgress(0);
		    			}
		    			activity.setCurrentTime("0:00");
		    			break;
		    		case Stopped:
		    			activity.resetProgress();
		    			activity.updatePlayPauseButtons(false);
		    			activity.stopTimeBlinking();
						// On stop the title is cleared unless it already shows the no-track text,
						// so that message stays visible.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    				activity.setTrackTitle("");
						}
		    			break;
		    		case Playing:
		    			// updateSeekBar also reads duration and position again and schedules the
		    			// next progress tick while playing.
		    			activity.updateSeekBar();
		    			activity.updatePlayPauseButtons(true);
		    			activity.stopTimeBlinking();
		    			break;
		    		case Paused:
		    			activity.updatePlayPauseButtons(false);
		    			// Only the paused state blinks the time label; every other handled state
		    			// stops the blinking.
		    			activity.startTimeBlinking();
		    			break;
		    		default:
		    			break;
			    	}
					// Rows are redrawn after each state change so the list reflects the new state
					// of the current track.
					BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
					    activity.seekBar.setProgress(position);
					    activity.setCurrentTime(TimeFormat.formatTime(position));
					}
				}
				else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String newText = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
					// A null or empty text falls back to the no-track string, and the
					// stopped-state clearing in the else branch is skipped.
					if (newText == null || newText.length() == 0) {
						newText = activity.getString(R.string.no_track);
					}
				    else {
				    	//when stopped, clear the title unless it already shows the "no track" text
				    	if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped
				    			&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				    		newText = "";
				    	}
				    }
					activity.setTrackTitle(newText);
				}
				else if ("com.peldatia.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
					// A broadcast without a message leaves the title unchanged.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
		
	}
