/*
 * Runs on the main thread when the bind completes. It stores the service on the activity and
 * refreshes the seek bar and buttons, then reconciles the activity's playlist with the service's.
 * After seeding or adopting a playlist, notifyPlaylistChanged stops any track that the new
 * playlist no longer holds as current.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles playlists: an empty service playlist is seeded
 * from the activity's, and a service playlist with the same tracks replaces the activity's.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Audio68228 activity;

	AudioServiceConnection2(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is a LocalBinder, so the service object itself is reached within the process.
		activity.audioService = (AudioService)((LocalBinder)service).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			activity.updatePlayPauseButtons(false);
		}
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A service with no playlist or an empty one takes the activity's playlist.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
			}
			else if (activity.playlist.matches(servicePlaylist)) {
				// When the tracks match, the activity and its adapter both hold the service's
				// object, so they read the state the service writes into it.
				activity.playlist = servicePlaylist;
				activity.audioService.notifyPlaylistChanged();
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// If neither branch ran, each side keeps its own playlist; needsSync then merges
			// whichever playlist the activity now holds and redraws the list.
			if (activity.needsSync) {
				activity.mergePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
