package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the playback service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	final Audio68232 activity;
	PlaybackServiceConnection(final Audio68232 activity) {
		this.activity = activity;
	}
	
	/**
	 * Expects a LocalBinder from a service in the same process. Any other binder fails the cast.
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// Called when the connection with the service has been established;
        // the binder hands out the service object directly.
        activity.audioService = (AudioService)((LocalBinder)service).getService();
        activity.serviceBound = true;
        
        activity.updatePlayerUi();        
        if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
        	// Service already exists but is paused
        	activity.updatePlayPauseButtons(false);
        }
        
        // Synchronize our playlist with the one loaded in the service
        
        if (activity.playlist != null && activity.audioService != null) {
        	final Playlist p = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none. Ours, built with the mode setting,
            // is handed over.
            if (p == null || p.size() == 0) {
            	// There was no playlist loaded, hand ours to the service
            	activity.audioService.setPlaylist(activity.playlist);
            	activity.audioService.notifyPlaylistChanged();
            }
            else {
            	// We have a playlist loaded. If the service's version supersedes ours,
            	// use the service's version.
            	if (activity.playlist.matches(p)) {
            		// The activity switches to the service's playlist, so the adapter below must
            		// be repointed or the list would show the old one.
            		activity.playlist = p;
            		activity.audioService.notifyPlaylistChanged();
            		
            		// We are using the service's version of the playlist. Update the UI.
            		final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
            		if (adapter != null) {
            			adapter.setPlaylist(p);
            		}
            	}
            }
        	
        	// Finally restore the selection and list position on UI side
            if (activity.restoreSelectionPending) {
            	activity.updateServicePlaylist(activity.playlist);
            	activity.updateListAdapter(activity.getListView());
            }
        }
        
        // Runs whether or not a playlist was present.
        activity.updateModeIndicators();
	}

    // Called when the connection with the service has been lost.
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
    	// Only the flag is cleared. The audioService reference is kept.
    	activity.serviceBound = false;
    }
}
