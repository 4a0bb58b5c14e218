/*
 * Applies playlist manager results to the screen. LOADED and EXPANDED take the manager's current
 * playlist, keep the repeat and shuffle modes the screen already uses, sync it with AudioService,
 * redraw the list and indicators, and hand it to the service only when the service is connected
 * and holds either no playlist or one matching the screen's old one. LOADED then also saves the
 * playlist and refreshes the seek bar; EXPANDED and an ERROR with status ERROR_EXPANDING hide the
 * refresh spinner. NOT_LOADED starts an expansion, so a file that could not be loaded leads to a
 * rebuild.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlist manager's results: a loaded or expanded playlist replaces the screen's.
 */
public class Audio68117$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio68117 activity;

	public Audio68117$PlaylistManagerReceiver(Audio68117 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.peldatia.Audio68117.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Decided before activity.playlist is replaced, because the match test has to compare
			// the service's playlist with the screen's old one, not with the new object.
			boolean preservePlaylist = (activity.audioService != null);

			if (preservePlaylist && (activity.audioService.getPlaylist() != null)) {
				preservePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			}

			// Read before the swap; both getters read the stored preferences first, so the new
			// playlist takes the modes the user last chose.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist appPlaylist = Audio68117_PlaylistManager.getCurrentPlaylist();

			if (appPlaylist != null) {

				activity.playlist = appPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncPlaylist carries the service's current track and playback state over to the
				// new playlist before the list is redrawn.
				Audio68117.syncPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				// The loaded playlist is written straight back through a SAVE.
				activity.savePlaylist();

				if (preservePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateSeekBar();

				// A paused track on this playlist gets stopProgressTicker after the seek bar
				// refresh.
				if ((activity.audioService != null) && activity.isPlayingPlaylist()
						&& (activity.audioService.getPlaybackState() == PlaybackState.Paused)) {
					activity.stopProgressTicker();
				}
			}
		}
		else if ("com.peldatia.Audio68117.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.peldatia.Audio68117.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean preservePlaylist = (activity.audioService != null);

			if (preservePlaylist && (activity.audioService.getPlaylist() != null)) {
				preservePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist appPlaylist = Audio68117_PlaylistManager.getCurrentPlaylist();

			// With no playlist from the manager only the spinner is hidden below.
			if (appPlaylist != null) {

				activity.playlist = appPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio68117.syncPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				if (preservePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// Hidden whether or not a playlist arrived, so the spinner never outlives the
			// expansion.
			activity.hideProgressIndicator();
		}
		else if ("com.peldatia.Audio68117.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.peldatia.Audio68117.PlaylistManager.broadcast.ERROR".equals(action)) {

			// valueOf throws if the status extra is not a PlaylistStatus constant name; of the
			// statuses, only ERROR_EXPANDING changes the screen.
			String errorText = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");

			if (errorText != null) {

				PlaylistStatus status = PlaylistStatus.valueOf(errorText);

				switch (status) {

					case ERROR_EXPANDING: {
						activity.hideProgressIndicator();
						break;
					}

					default: {
						break;
					}
				}
			}
		}
	}
}

