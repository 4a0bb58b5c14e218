/*
 * Handles the playlist manager's result broadcasts for the Audio68234 activity it was built with.
 * The new playlist does not travel in the intent: it is read from Audio68234_PlaylistManager's
 * static current-playlist slot. It is then given the persisted shuffle and repeat modes, handed to
 * the playback service and shown in the list. A failed load triggers an expansion, and the end of
 * an expansion or an expansion error hides the refresh spinner.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist manager's results: a loaded or expanded playlist replaces the screen's.
 */
public class Audio68234$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio68234 activity;
	
	public Audio68234$PlaylistManagerReceiver(Audio68234 inActivity) {
		super();
		activity = inActivity;
	}

	@Override public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the previous screen playlist. It is false without a service, true when the
			// service has no playlist, and otherwise true only when the service's playlist matches
			// the old one.
			boolean restartTrack = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			// Modes are read from preferences first, so the stored choice overrides whatever modes
			// the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68234_PlaylistManager.getCurrentPlaylist();
			// A null slot leaves the screen's playlist, list and service untouched.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				// Syncing runs before refreshList. refreshList may start track 0 on a fresh start,
				// and it should then see the current index the service already had.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
								
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Only the load path saves here; the expand path asks the manager to save through
				// the SAVE_AFTER_EXPANDING extra.
				activity.savePlaylist();
				
				// When the service was on the old screen playlist, or had none, it is switched to
				// the new object. audioService cannot be null here because restartTrack is false
				// without it.
				if (restartTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				activity.updateSeekBar();
				
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()) {
					// Paused playback gets the timer the Paused broadcast would have started,
					// because no state broadcast comes with a reload.
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be used, so it is built again from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean restartTrack = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68234_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
								
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (restartTrack) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			
			// Runs whether or not a playlist arrived, so the spinner never stays after an
			// expansion ends.
			activity.hideRefreshProgress();
		} else if (!"com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.peldatia.Audio68234.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra must name a PlaylistStatus constant, or valueOf throws; only
			// ERROR_EXPANDING has an effect, hiding the spinner.
			String status = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
