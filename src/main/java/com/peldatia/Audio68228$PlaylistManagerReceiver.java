/*
 * Reacts to the playlist manager's broadcasts. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it takes
 * the manager's static pending playlist as the activity's playlist, applies the shuffle and repeat
 * modes stored in preferences, merges the playlist into the audio service and redraws the list and
 * indicators. PLAYLIST_NOT_LOADED starts an expansion from resources instead. An expansion result
 * or an ERROR_EXPANDING status hides the refresh spinner. A null pending playlist makes the
 * handler skip the update.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68228$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio68228 activity;

    public Audio68228$PlaylistManagerReceiver(Audio68228 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean wasPlaying = false;
        if ("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // wasPlaying is worked out before activity.playlist is replaced. It is true when the
            // service has no playlist or holds one matching the old list, and it decides whether
            // the service is handed the new one again.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                wasPlaying = true;
            }
            // The modes come from preferences rather than from the loaded playlist, so the user's
            // current shuffle and repeat choices override whatever the stored list carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist pendingPlaylist = Audio68228_PlaylistManager.getCurrentPlaylist();
            if (pendingPlaylist != null) {
                this.activity.playlist = pendingPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // Merging runs before refreshList, so the service's playback state and current
                // index are copied onto the new playlist before the rows are drawn.
                this.activity.mergePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the load path writes the list back; for the expand path, expandPlaylist
                // asks the manager to save through SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                this.activity.updateSeekBar();
                // After a reload while paused, the blinking timer is restarted, because
                // updateSeekBar does not start it.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (this.activity.progressTimer != null) {
                        this.activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable stored playlist exists, so it is rebuilt from resources; expandPlaylist
            // shows the spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
            this.activity.expandPlaylist();
        } else if ("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                wasPlaying = true;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist pendingPlaylist = Audio68228_PlaylistManager.getCurrentPlaylist();
            if (pendingPlaylist != null) {
                this.activity.playlist = pendingPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.mergePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
            }
            // The spinner is hidden even when the manager had no pending playlist.
            this.activity.hideRefreshProgress();
        } else if (!"com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.peldatia.Audio68228.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws when the status is not an exact PlaylistStatus name. Only
                // ERROR_EXPANDING changes anything, by hiding the spinner that expandPlaylist
                // started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
