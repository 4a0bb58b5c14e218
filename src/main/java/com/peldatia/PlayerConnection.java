/*
 * Called by the system when the activity's bind to AudioService completes or drops; on connect it
 * stores the service, syncs the seek bar, buttons and mode indicators, and reconciles the two
 * playlists.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles playlists: an empty service playlist is seeded
 * from the activity's, and a service playlist with the same tracks replaces the activity's.
 */
final class PlayerConnection implements ServiceConnection {
	final Audio68230 audio;

	PlayerConnection(Audio68230 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a LocalBinder whose service is an AudioService, or these casts throw
		// ClassCastException.
		audio.audioService = (AudioService)((LocalBinder)service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			audio.updatePlayPauseButtons(false);
		}
		// Without an activity playlist nothing is reconciled; a non-empty service playlist that
		// differs in id or tracks is left as it is.
		if (audio.playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
			}
			else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.notifyPlaylistChanged();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			if (audio.startupPending) {
				audio.updateServicePlaylist(audio.playlist);
				audio.refreshListAdapter(audio.getListView());
			}
		}
		audio.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService still holds the old reference.
		audio.serviceBound = false;
	}
}
