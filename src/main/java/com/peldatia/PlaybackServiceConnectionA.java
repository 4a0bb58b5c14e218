package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service and reconciles playlists. A non-empty service playlist of this
 * screen's own tracks wins over the activity's.
 */
final class PlaybackServiceConnectionA implements ServiceConnection {
    final Audio68053 activity;

    PlaybackServiceConnectionA(Audio68053 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a LocalBinder; any other binder throws ClassCastException.
        activity.audioService = (AudioService) ((LocalBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
            activity.updatePlayPauseButtons(false);

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A missing or empty service playlist is seeded from the activity. A matching one
            // replaces both the activity's playlist and the adapter's, so that the three share one
            // instance. Otherwise each keeps its own.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }

            // Selection and list position are restored only when needsSync is set and a playlist
            // exists.
            if (activity.needsSync) {
                Audio68053.syncPlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
            }
        }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
