/*
 * Applies playlist manager results to the activity. When a playlist is loaded or expanded, it
 * takes the manager's current playlist, reapplies the repeat and shuffle modes read from
 * preferences, syncs it to the audio service, rebuilds the list and redraws the mode indicators. A
 * failed load starts an expansion instead, and both a finished expansion and an expansion error
 * hide the refresh progress. restartTrack is worked out before activity.playlist is replaced, so
 * it compares the service's playlist with the one the screen held before the broadcast.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68235$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio68235 activity;
	
	public Audio68235$PlaylistManagerReceiver(Audio68235 inActivity) {
		super();
		activity = inActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service gets the new playlist if it has none or is already playing this one.
			boolean restartTrack = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68235_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// The modes taken from preferences override whatever modes the loaded playlist
				// carried.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				// Recreate the list.
				activity.refreshList(activity.getListView());
								
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Go ahead and save the playlist right away.
				activity.savePlaylist();
				
				if (restartTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				// The seek bar is refreshed after the service has the new playlist, because
				// updateSeekBar enables it only when the two playlists match.
				activity.updateSeekBar();
				
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()) {
					// A paused service on this playlist restarts the progress timer, as the Paused
					// state does in the audio service receiver.
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falling back to expansion means the manager later answers with PLAYLIST_EXPANDED or
			// ERROR, both handled below.
			activity.expandPlaylist();
		} else if ("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as a load except for the save, which the expansion request itself asks
			// the manager to do.
			boolean restartTrack = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68235_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);

				// Recreate the list.
				activity.refreshList(activity.getListView());
								
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (restartTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			
			// Stop the refresh progress
			activity.hideRefreshProgress();
		} else if (!"com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.peldatia.Audio68235.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status must name a PlaylistStatus constant exactly; only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
					case ERROR_EXPANDING:
						// Stop the refresh progress
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
