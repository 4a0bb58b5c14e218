/*
 * Applies playlist-manager results to the Audio68230 activity. A loaded or expanded playlist
 * replaces activity.playlist, takes the repeat and shuffle modes read by the activity, and is
 * handed to the service through updateServicePlaylist. The list and mode indicators are then
 * refreshed. A failed load starts an expansion instead, and an expansion error hides the refresh
 * spinner. The new playlist is read from the static
 * Audio68230_PlaylistManager.getCurrentPlaylist(), not from the intent, so it is whatever was last
 * stored there.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68230$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio68230 activity;

	public Audio68230$PlaylistManagerReceiver(final Audio68230 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist is replaced: true when the service has no playlist or
			// its playlist matches the old local one.
			boolean castLocal = true;
			// With no bound service there is nothing to push to, so castLocal is false and the
			// audioService calls guarded by it are skipped.
			if (activity.audioService == null) {
				castLocal = false;
			} else {
				Playlist remotePlaylist = activity.audioService.getPlaylist();
				if (remotePlaylist != null) {
					if (!remotePlaylist.matches(activity.playlist)) {
						castLocal = false;
					}
				}
			}

			// The modes are read before the swap so the incoming playlist takes the current
			// settings rather than those it carried.
			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();

			Playlist loadedPlaylist = Audio68230_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);

				// Runs before refreshListAdapter, so when updateServicePlaylist accepts the list,
				// the startup autoplay check there compares against the service's updated
				// playlist.
				activity.updateServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();

				// Only the loaded branch saves here. The expanded branch does not, because
				// expandPlaylist already sets SAVE_AFTER_EXPANDING on its request.
				activity.savePlaylist();
				// castLocal was computed against the playlist just replaced, so the push happens
				// only when the service had no playlist or was holding that old list.
				if (castLocal) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateSeekBar();
				// After updateSeekBar, a paused service gets pauseProgressTimer, which starts
				// progressTimer.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()) {
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						activity.pauseProgressTimer();
					}
				}
			}
		} else if ("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to building and expanding the playlist from the resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean castLocal = true;
			if (activity.audioService == null) {
				castLocal = false;
			} else {
				Playlist remotePlaylist = activity.audioService.getPlaylist();
				if (remotePlaylist != null) {
					if (remotePlaylist.matches(activity.playlist) == false) {
						castLocal = false;
					}
				}
			}

			RepeatMode currentRepeatMode = activity.getRepeatMode();
			PlaylistMode currentPlaylistMode = activity.getPlaylistMode();

			Playlist expandedPlaylist = Audio68230_PlaylistManager.getCurrentPlaylist();

			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(currentRepeatMode);
				activity.playlist.setPlaylistMode(currentPlaylistMode);

				activity.updateServicePlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIndicators();

				if (castLocal) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs whether or not getCurrentPlaylist() returned a playlist, so the spinner shown
			// by expandPlaylist is cleared in both cases.
			activity.hideExpandingProgress();
		} else if ("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			//  Not doing anything when playlist is saved.
		} else if ("com.peldatia.Audio68230.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorCode = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
			if (errorCode != null) {
				// valueOf throws IllegalArgumentException when the STATUS extra names no
				// PlaylistStatus.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorCode);
				switch (playlistStatus) {
				// Only an expansion error needs UI work here: the refresh spinner is removed and
				// refreshInProgress is cleared.
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
