/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the user's saved shuffle and repeat modes, is synced
 * with the audio service and is shown in the list. A load that finds no saved playlist starts an
 * expansion, and a finished or failed expansion hides the refresh spinner. The new playlist is
 * read from the manager's static holder, not from the intent.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68053$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio68053 activity;

	public Audio68053$PlaylistManagerReceiver(Audio68053 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Add items to the list after they've been loaded

		if ("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// This is decided before the playlist is replaced. It is true when the service exists
			// and either holds no playlist or holds one that matches the old activity playlist, so
			// the service only follows a swap of the list it was already using.
			boolean preservePlaylist = (activity.audioService != null);

			if (preservePlaylist && (activity.audioService.getPlaylist() != null)) {
				preservePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			}

			// The modes are read from preferences first, so the incoming playlist takes the user's
			// current choices rather than whatever it was stored with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist appPlaylist = Audio68053_PlaylistManager.getPlaylist();

			if (appPlaylist != null) {

				activity.playlist = appPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio68053.syncPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				// Only the load path saves here, because the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();

				// Switch out the service playlist if the instance playlist is changing

				if (preservePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateSeekBar();

				// A service paused on this playlist gets the blinking ticker back, the same
				// display the audio receiver's Paused case sets.
				if ((activity.audioService != null) && activity.isPlayingPlaylistItem()
						&& (activity.audioService.getPlaybackState() == PlaybackState.Paused)) {
					activity.stopProgressTicker();
				}
			}
		}
		else if ("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist, so expand it now.
			activity.expandPlaylist();
		}
		else if ("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// This follows the same steps as PLAYLIST_LOADED, except that nothing is saved here.
			boolean preservePlaylist = (activity.audioService != null);

			if (preservePlaylist && (activity.audioService.getPlaylist() != null)) {
				preservePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist appPlaylist = Audio68053_PlaylistManager.getPlaylist();

			if (appPlaylist != null) {

				activity.playlist = appPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Audio68053.syncPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				// Switch out the service playlist if the instance playlist is changing

				if (preservePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// This sits outside the null check, so the spinner is cleared whether or not a
			// playlist arrived.
			activity.hideProgressIndicator();
		}
		else if ("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		}
		else if ("com.peldatia.Audio68053.PlaylistManager.broadcast.ERROR".equals(action)) {

			String errorText = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");

			if (errorText != null) {

				// The status extra holds a PlaylistStatus name. Only ERROR_EXPANDING needs the
				// spinner hidden, and other statuses are ignored.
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
