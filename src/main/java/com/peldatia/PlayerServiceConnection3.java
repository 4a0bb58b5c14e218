/*
 * Handles the player service binding for Audio68235. On connect it stores the service, refreshes
 * the seek bar and play/pause buttons, and reconciles playlists: the service gets the activity's
 * playlist when it has none, or the activity adopts the service's when they match. A list refresh
 * deferred through pendingListScroll runs after that. On disconnect only serviceBound is cleared,
 * and audioService keeps its reference.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio68235 activity;

    PlayerServiceConnection3(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((LocalBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.activity.updatePlayPauseButtons(false);
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A missing or empty service playlist is filled from the activity; e.g. a service
            // holding a playlist of size 0 takes over the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.notifyPlaylistChanged();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // The pending scroll waits for the connection so the list is refreshed with the
            // reconciled playlist; the flag is then reset so it runs once.
            if (this.activity.pendingListScroll) {
                this.activity.refreshList(this.activity.getListView());
                this.activity.pendingListScroll = false;
            }
        }
        // Runs last, so the buttons end up reflecting isPlaying whatever the earlier paused check
        // set.
        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
