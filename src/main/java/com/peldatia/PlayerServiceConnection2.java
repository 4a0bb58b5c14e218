/*
 * Handles the link to the audio player service. On connect it stores the service, refreshes the
 * seek bar and play and pause buttons, and reconciles the activity's playlist with the service's.
 * On disconnect only the bound flag is cleared, and the service reference stays set.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio68234 activity;

    PlayerServiceConnection2(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((LocalBinder) service).getService();
        activity.bound = true;
        activity.updateSeekBar();
        // A paused service sets the buttons to not playing here; they are set again from isPlaying
        // at the end.
        if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
            activity.updatePlayPauseButtons(false);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's list. If the service
            // already holds this list, the activity adopts the service's instance and the adapter
            // is pointed at it. Otherwise each keeps its own.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
            } else if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // When a sync is pending, the activity's playlist, possibly just replaced by the
            // service's, is pushed to the service and the list view is redrawn.
            if (activity.needsPlaylistSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
            }
        }
        // Runs whether or not the activity has a playlist, so the buttons end up matching the
        // service's playing state.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
