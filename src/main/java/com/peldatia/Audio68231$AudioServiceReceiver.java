/*
 * Turns the audio service's broadcasts into updates of the Audio68231 screen. State changes drive
 * the play and pause buttons, the progress timer, the seek bar and the list rows. Position
 * broadcasts move the seek bar and the current time, and now-playing text and error broadcasts set
 * the title line. Every broadcast is ignored unless the screen's playlist is the one the service
 * is playing, so a screen showing another playlist leaves its controls alone. It reads and writes
 * the activity's package-visible fields, such as audioService, seekBar and statusText, directly.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68231$AudioServiceReceiver extends BroadcastReceiver {
	final Audio68231 activity;
	
	public Audio68231$AudioServiceReceiver(Audio68231 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Maps the STATE extra to a PlaybackState constant. It returns null for a missing extra or for
	 * a name that is not a constant, so onReceive can drop such broadcasts instead of throwing.
	 */
	private static PlaybackState parseState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		}
		catch (IllegalArgumentException ex) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()){
			if ("com.peldatia.broadcast.STATE_CHANGED".equals(action)) {
	            String state = intent.getStringExtra("com.peldatia.extra.STATE");
	            int playerType = intent.getIntExtra("com.peldatia.extra.PLAYER_TYPE", 0);
	            PlaybackState playbackState = parseState(state);
	            if (playbackState == null) {
	            	return;
	            }
	            switch (playbackState){
	            // Preparing starts from zero. The title comes from the service, the pause button
	            // shows, the timer is stopped with the time visible, and the seek bar and time are
	            // reset to 0:00.
	            case Preparing:
	                if (this.activity.audioService != null) {
	                    this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
	                }
        			this.activity.updatePlayPauseButtons(true);
	            	this.activity.startProgressTimer();
    	        	if (this.activity.seekBar!=null) {
	        			this.activity.seekBar.setProgress(0);
    	        	}
    				this.activity.setCurrentTimeText("0:00");
	                break;
				case Playing:
    				this.activity.refreshSeekBar();
        			this.activity.updatePlayPauseButtons(true);
	            	this.activity.startProgressTimer();
	                break;
				// stopProgressTimer calls timer.start(), so a paused track gets the timer running
				// while the other states stop it.
				case Paused:
        			this.activity.updatePlayPauseButtons(false);
        			this.activity.stopProgressTimer();
	                break;
				case Stopped:
    	    		this.activity.resetSeekBar();
        			this.activity.updatePlayPauseButtons(false);
	            	this.activity.startProgressTimer();
	            	// The title is cleared only when it shows something other than the no_track
	            	// text; a null or no_track title is left as it is.
	            	if (this.activity.statusText==null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))){
	    				// Nothing is happening, so nothing to do.
	            	}
	            	else {
			    		this.activity.setTrackTitle("");
	            	}
	            	break;
				default:
					break;
	            }

	            // The rows are redrawn after every recognized state, so the list can reflect the
	            // new state.
	            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.peldatia.broadcast.POSITION_CHANGED".equals(action)){
	    		if (this.activity.seekBar!=null){
	    			int seek = intent.getIntExtra("com.peldatia.extra.SEEK_POSITION", 0);
	    			this.activity.seekBar.setProgress(seek);
	    			this.activity.setCurrentTimeText(TimeFormat.formatTime(seek));
	    		}
			}
			else if ("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
				String trackTitle = intent.getStringExtra("com.peldatia.extra.NOW_PLAYING_TEXT");
				// Example: the text 'Song' arrives while the service is Stopped and the title
				// already shows 'Song', which is not no_track, so '' is shown. While playing,
				// 'Song' is shown. A null or empty text shows no_track.
				if (trackTitle!=null && trackTitle.length()>0) {
					if (this.activity.audioService!=null && this.activity.audioService.getPlaybackState() == PlaybackState.Stopped
							&& this.activity.statusText!=null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				else {
					trackTitle = this.activity.getString(R.string.no_track);
				}
	            this.activity.setTrackTitle(trackTitle);
			}
			else if ("com.peldatia.broadcast.TRACK_CHANGED".equals(action)){
				// Nothing to update when the track changes.
			}
			else if ("com.peldatia.broadcast.ERROR".equals(action)) {
	            String msg = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
	            if (msg!=null){
	            	this.activity.setTrackTitle(msg);
	            }
			}
        }
	}
}
