/*
 * Binds an Audio68226 screen to the audio service. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar, shows the paused state if needed, and then reconciles the
 * playlists. On disconnect it only clears serviceBound.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Audio68226 audio;
	
	AudioServiceConnection(Audio68226 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		audio.audioService = (AudioService)binder.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		if(audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			audio.updatePlayPauseButtons(false);
		}
		if(audio.playlist != null && audio.audioService != null) {
			Playlist p = audio.audioService.getPlaylist();
			if(p == null || p.size() == 0) {
				// the service has no playlist yet, hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
			} else {
				// A non-empty service playlist is adopted only when it matches ours, so the
				// activity, the service and the list adapter then share one instance; a
				// non-matching one is left untouched.
				if(audio.playlist.matches(p)) {
					audio.playlist = p;
					audio.audioService.notifyPlaylistChanged();
					PlaylistAdapter a = (PlaylistAdapter)audio.getListAdapter();
					if(a != null) {
						a.setPlaylist(p);
					}
				}
			}
			// The list refresh on initial load happens only inside this branch, so only when the
			// activity already has a playlist.
			if(audio.initialLoad) {
				audio.refreshList(audio.getListView());
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
