/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the stored shuffle and repeat modes, is synced to the
 * audio service and shown in the list; only the loaded one is passed to savePlaylist. When no
 * saved playlist can be loaded, the receiver asks for an expansion, and both a finished expansion
 * and an expansion error hide the refresh spinner.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68233$PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio68233 activity;
		
		public Audio68233$PlaylistManagerReceiver(Audio68233 receiver) {
			activity = receiver;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// servicePlaying is computed before the playlist is swapped: false with no
				// service, true when the service has no playlist, otherwise true only if the
				// service's playlist matches the old one. Example: a service holding another list
				// gives false, so the service keeps its own playlist below.
				boolean servicePlaying = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)));
				// Modes are read from preferences before the swap and pushed onto the new
				// playlist, so the modes shown on screen stay in force.
				RepeatMode currentRepeatMode = activity.getRepeatMode();
				PlaylistMode currentShuffleMode = activity.getShuffleMode();
				Playlist loadedPlaylist = Audio68233_PlaylistManager.getPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(currentRepeatMode);
					activity.playlist.setPlaylistMode(currentShuffleMode);
					// playlist was just assigned, so both match checks inside syncServicePlaylist
					// compare the service's playlist with this loaded one.
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateModeIndicators();
					activity.savePlaylist();
					if (servicePlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					activity.updateSeekBar();
					// A paused track keeps its time label blinking after the reload.
					if (activity.audioService != null && activity.isPlaylistPlaying()) {
						if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
							activity.startTimeBlinking();
						}
					}
				}
			}
			else if ("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be used, so a fresh expansion starts; its result comes
				// back as PLAYLIST_EXPANDED or ERROR.
				activity.expandPlaylist();
			}
			else if ("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean servicePlaying = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)));
				RepeatMode currentRepeatMode = activity.getRepeatMode();
				PlaylistMode currentShuffleMode = activity.getShuffleMode();
				Playlist expandedPlaylist = Audio68233_PlaylistManager.getPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(currentRepeatMode);
					activity.playlist.setPlaylistMode(currentShuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.updateModeIndicators();
					if (servicePlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
				}
				// The spinner is hidden even when the manager returned no playlist.
				activity.hideProgressIndicator();
			}
			else if ("com.peldatia.Audio68233.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on a name that is not a PlaylistStatus constant; only
					// ERROR_EXPANDING gets a reaction, hiding the spinner that expandPlaylist
					// showed.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressIndicator();
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
