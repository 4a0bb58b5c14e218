/*
 * Applies the playlist manager's results to the Audio68231 screen. A loaded or expanded playlist
 * is taken from the manager's static current-playlist slot and given the stored repeat and shuffle
 * modes. It is then merged into the audio service and bound to the list, and it is handed to the
 * service when the service had no playlist or was already playing this one. A load that finds
 * nothing starts an expansion, and expansion errors end the progress spinner.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68231$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio68231 activity;
	
	public Audio68231$PlaylistManagerReceiver(Audio68231 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
        	// This is decided before activity.playlist is replaced below, because the check
        	// compares the service's playlist with the screen's previous one.
        	boolean playAfterMerge = this.activity.audioService!=null;
        	if (playAfterMerge) {
        		Playlist activePlaylist = this.activity.audioService.getPlaylist();
        		playAfterMerge = (activePlaylist==null || activePlaylist.matches(this.activity.playlist));
        	}
			RepeatMode mode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
	    	// A null result leaves the screen's playlist and list unchanged.
	    	Playlist playlist = Audio68231_PlaylistManager.getCurrentPlaylist();
	    	if (playlist!=null) {
	    		this.activity.playlist = playlist;
		    	this.activity.playlist.setRepeatMode(mode);
				this.activity.playlist.setPlaylistMode(playlistMode);
		    	this.activity.mergePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// Only the loaded path saves the playlist here; the expand request sets
				// SAVE_AFTER_EXPANDING itself.
				this.activity.savePlaylist();
				if (playAfterMerge){
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
	    		this.activity.refreshSeekBar();
	    		// For a paused track of this playlist, stopProgressTimer starts the timer,
	    		// matching what the Paused state broadcast does.
	    		if (this.activity.audioService!=null && this.activity.isPlayingPlaylist()
	    				&& this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
	    			this.activity.stopProgressTimer();
	    		}
	    	}
		}
		else if ("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		}
		else if ("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
			boolean playAfterMerge = this.activity.audioService!=null;
			if (playAfterMerge){
				Playlist activePlaylist = this.activity.audioService.getPlaylist();
				playAfterMerge = (activePlaylist==null || activePlaylist.matches(this.activity.playlist));
			}
			RepeatMode mode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getPlaylistMode();
	    	Playlist playlist = Audio68231_PlaylistManager.getCurrentPlaylist();
	    	if (playlist!=null) {
	    		this.activity.playlist = playlist;
		    	this.activity.playlist.setRepeatMode(mode);
				this.activity.playlist.setPlaylistMode(playlistMode);
		    	this.activity.mergePlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (playAfterMerge){
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
	    	}
	    	// This runs even when no playlist was available, so the spinner started by
	    	// expandPlaylist ends on every PLAYLIST_EXPANDED broadcast.
	    	this.activity.hideProgressAction();
		}
		else if ("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
			// Nothing to do.
		}
		else if ("com.peldatia.Audio68231.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Status names that are not PlaylistStatus constants are ignored. Only ERROR_EXPANDING
			// has an effect, and it hides the progress spinner.
			String statusText = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
			if (statusText!=null){
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(statusText);
				}
				catch (IllegalArgumentException ex) {
					return;
				}
				switch (status){
				case ERROR_EXPANDING:
					this.activity.hideProgressAction();
					break;
				default:
					break;
				}

			}
		}
	}
}
