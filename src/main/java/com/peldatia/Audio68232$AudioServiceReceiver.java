/*
 * Turns playback broadcasts into updates of the activity's controls, and acts only while the
 * activity's playlist is the one the service plays. A state change sets the buttons, progress and
 * title for that state and then redraws the list. A position change moves the seek bar and time
 * text, and text changes and errors set the title line. It reads and writes the activity's fields
 * directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68232$AudioServiceReceiver extends BroadcastReceiver {
final Audio68232 activity;
    
    public Audio68232$AudioServiceReceiver(Audio68232 activity) {
		this.activity = activity;
	}
    
    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are ignored entirely, whatever their action.
        if (activity.isPlayingPlaylist()) {
            if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.peldatia.extra.STATE");
                int playerType = intent.getIntExtra("com.peldatia.extra.PLAYER_TYPE", 0);
        		// The state extra must be the exact name of a PlaybackState constant; a missing or
        		// unknown name throws here.
        		switch (PlaybackState.valueOf(playbackState)) {
        			case Preparing:
        				if (activity.audioService != null) {
        					activity.setTrackTitle(activity.audioService.getNowPlayingText());
        				}
        				activity.updatePlayPauseButtons(true);
        				activity.startProgressUpdates();
        				if (activity.seekBar != null) {
        					activity.seekBar.setProgress(0);
        				}
        				activity.setCurrentTimeText("0:00");
        				break;
        			// On stop, any title other than the no_track placeholder is blanked, so the
        			// placeholder stays while other text is cleared.
        			case Stopped:
        				activity.resetProgress();
        				activity.updatePlayPauseButtons(false);
        				activity.startProgressUpdates();
        				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        					activity.setTrackTitle("");
        				}
        				break;
        			case Playing:
        	        	activity.updatePlayerUi();
        	        	activity.updatePlayPauseButtons(true);
        	        	activity.startProgressUpdates();
        				break;
        			case Paused:
        				activity.updatePlayPauseButtons(false);
        				// Pausing starts the blink timer, the opposite of what
        				// startProgressUpdates does in the other states.
        				activity.stopProgressUpdates();
        				break;
        			default:
        				break;
        		}
                // Redrawn after every state change so each row can reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
            }
            else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (activity.seekBar != null) {
		        	int position = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
		    		activity.seekBar.setProgress(position);		    		
		    		activity.setCurrentTimeText(TimeFormat.formatTime(position));
	        	}
            }
            else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
                // Empty or null text becomes the no_track placeholder; other text that arrives
                // while the service is stopped is blanked, unless the title already shows the
                // placeholder.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                	nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && 
                		activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
                		activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                	nowPlaying = "";
                }
        		activity.setTrackTitle(nowPlaying);
            }
            else if ("com.peldatia.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
                // A null message leaves the title as it was.
                if (errorMessage != null) {
                	activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
