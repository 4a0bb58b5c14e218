/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is read
 * from the manager's static slot, given the modes stored in preferences, handed to the service and
 * shown in the list. A load also saves the playlist and refreshes the player, while an expansion
 * hides the spinner. A failed load starts an expansion, and an expansion error hides the spinner.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68232$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio68232 activity;
    
    public Audio68232$PlaylistManagerReceiver(Audio68232 activity) {
		this.activity = activity;
	}
    
    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        String action = intent.getAction();
        if ("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: true when the service has no
            // playlist or one matching the old list, meaning the service should follow the new
            // one.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // Modes come from preferences, so the loaded playlist takes the user's current choices
            // rather than the ones it was stored with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio68232_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                activity.savePlaylist();
                
                // updateServicePlaylist returns early when the service's playlist does not match
                // the new one, so a service that was following the old list is handed the new one
                // directly here.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                
                activity.updatePlayerUi();
                // A paused service needs the blink timer, which updatePlayerUi does not start.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
		        	activity.stopProgressUpdates();
                }
            }
        }
        else if ("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio68232_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs even when the manager offered no playlist, so the spinner is hidden in every
            // case of this branch.
            activity.hideExpandingProgress();
        }
        else if ("com.peldatia.Audio68232.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCode = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideExpandingProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
