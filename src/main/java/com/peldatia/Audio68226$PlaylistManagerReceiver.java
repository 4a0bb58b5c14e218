/*
 * Applies the results of Audio68226_PlaylistManager to the owning activity. When a playlist is
 * loaded or expanded, the receiver takes the manager's current playlist and reapplies the stored
 * repeat and shuffle modes. It then carries over the service's current track and playback state if
 * the service holds a matching playlist, hands the playlist to the service, and refreshes the list
 * and indicators. A failed load starts an expansion instead, and an expansion error removes the
 * progress indicator. Only the loaded case saves the playlist back and restarts the blink timer
 * for a paused service.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the {@link Audio68226_PlaylistManager}. 
 */
public class Audio68226$PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose playlist and views this receiver replaces and refreshes; fixed at
	 * construction.
	 */
	final Audio68226 activity;
	
	public Audio68226$PlaylistManagerReceiver(Audio68226 activity)
	{
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Audio68226 activity = this.activity;

		if ("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// playlist or is on the activity's old one, and in that case the new playlist is
			// pushed to the service again further down.
			boolean resumePlayback = activity.audioService != null && 
			(activity.audioService.getPlaylist() == null || 
			activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes come from preferences first, so the stored choice overrides whatever the
			// loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68226_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Labeled block: a service playlist that does not match skips the hand-over with
				// break updateService, while the list refresh below still runs.
				updateService:
				if (activity.audioService != null && playlist != null) {
					// assumes that playlist is up-to-date but service is out-of-date
					Playlist svcPlaylist = activity.audioService.getPlaylist();
					// With no service playlist, the new playlist is handed over with its own index
					// and state.
					if (svcPlaylist != null) {
						// If the service already holds this very object, no index translation is
						// needed and only the state is copied.
						if (svcPlaylist != activity.playlist) {
							if (!svcPlaylist.matches(playlist)) {
								break updateService;
							}
							// The service's index is kept if it still names the service's current
							// item. Otherwise that item is looked up in the new playlist, first as
							// an item and then by URI. Example: the service index is 3 but the
							// playing item sits at 5 in the new playlist, so 5 becomes current.
							int trackId = svcPlaylist.getCurrentIndex();
							if (trackId == -1 || !AudioItem.isSameItem(svcPlaylist.getItem(trackId), activity.audioService.getCurrentItem()))
							{
								AudioItem item = activity.audioService.getCurrentItem();
								if (item != null) {
									trackId = playlist.indexOf(item);
									if (trackId == -1) {
										trackId = playlist.indexOf(item.getUri());
									}
								}
								else {
									trackId = -1;
								}
							}
							// Only an index that the new playlist reports it has is applied;
							// otherwise the playlist keeps its own current index.
							if (playlist.hasIndex(trackId)) {
								playlist.setCurrentIndex(trackId);
							}
						}
						// Copies the service's playback state into the playlist so that rows
						// render the real state.
						playlist.setState(activity.audioService.getPlaybackState());
					}
					// Reached when the service playlist is absent or matches; the service then
					// takes the new playlist object.
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Writes the loaded playlist back through the manager's SAVE action.
				activity.savePlaylist();
				
				// Uses the match against the old playlist computed earlier. A service that was
				// following the old playlist therefore moves to the new one even when the labeled
				// block skipped the hand-over.
				if (resumePlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				
				// Re-reads duration and position now that the service may be on this playlist.
				activity.updateSeekBar();
				
				// A paused service blinks the current time.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.progressHelper != null)
						{
							activity.progressHelper.start();
						}
					}
				}
			}
		}
		else if ("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so the playlist is expanded instead;
			// expandPlaylist shows the progress indicator when it builds one.
			activity.expandPlaylist();
		}
		else if ("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same hand-over as PLAYLIST_LOADED, but without saving the playlist or restarting the
			// paused blink timer.
			boolean resumePlayback = activity.audioService != null && 
			(activity.audioService.getPlaylist() == null || 
			activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			
			Playlist playlist = Audio68226_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				updateService:
				if (activity.audioService != null && playlist != null) {
					Playlist svcPlaylist = activity.audioService.getPlaylist();
					// assumes that playlist is up-to-date but service is out-of-date
					if (svcPlaylist != null) {
						if (svcPlaylist != activity.playlist) {
							if (!svcPlaylist.matches(playlist)) {
								break updateService;
							}
							int trackId = svcPlaylist.getCurrentIndex();
							if (trackId == -1 || !AudioItem.isSameItem(svcPlaylist.getItem(trackId), activity.audioService.getCurrentItem()))
							{
								AudioItem item = activity.audioService.getCurrentItem();
								if (item != null) {
									trackId = playlist.indexOf(item);
									if (trackId == -1) {
										trackId = playlist.indexOf(item.getUri());
									}
								}
								else {
									trackId = -1;
								}
							}
							if (playlist.hasIndex(trackId)) {
								playlist.setCurrentIndex(trackId);
							}
						}
						playlist.setState(activity.audioService.getPlaybackState());
					}
					activity.audioService.setPlaylist(playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (resumePlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs whether or not a playlist was obtained, so the progress indicator that
			// expandPlaylist shows is cleared in both cases.
			activity.hideProgress();
		}
		else if ("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do here
		}
		else if ("com.peldatia.Audio68226.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.peldatia.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Enum.valueOf throws for a name that is not a PlaylistStatus constant.
				PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(statusName);
				parseStatus: {
					switch (playlistManagerStatus) {
					// Only an expansion error needs handling, by ending the progress indicator;
					// every other status is ignored.
					case ERROR_EXPANDING:
						activity.hideProgress();
						break parseStatus;
						
					default:
						break parseStatus;
					}
				}
			}
		}
	}
}
