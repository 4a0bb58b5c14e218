package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache-service flags with the playlist and playback state. The
 * result tells onPostExecute whether the list needs redrawing.
 */
final class PlaylistCacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	
	Audio68231 activity;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean b) {
		// A cancelled task, or a pass that changed nothing, leaves the list alone.
		if (isCancelled() || !b) {
			return;
		}
		
		final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Boolean doInBackground(Void... v) {
		boolean changes = false;
		
    	// Without a playlist or a bound cache service there is nothing to reconcile, so no changes
    	// are reported.
    	if (this.activity.playlist == null || this.activity.audioCacheService == null) {
    		return new Boolean(changes);
    	}
    	
    	final boolean keepOffline = CacheSettings.isKeepOffline();
    	final boolean autoDownload = CacheSettings.isAutoDownload();
    	
    	// Iterate playlist and stop anything marked as playing that isn't the current item
    	if (this.activity.audioService != null) {
    		final Playlist currentPlaylist = this.activity.audioService.getPlaylist();
    		final boolean samePlaylist = this.activity.playlist.matches(currentPlaylist);
    		// When the service holds another playlist, an empty item is compared instead, so no
    		// item here counts as current.
    		final AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
    		final int count = this.activity.playlist.size();
    		// Checking isCancelled per item lets a cancelled task stop midway instead of walking
    		// the whole list.
    		for (int i = 0; i < count && !isCancelled(); ++i) {
    			final AudioItem item = this.activity.playlist.getItem(i);
    			
    			// Sanity check
    			if (item == null) {
    				continue;
    			}
    			
    			final String id = item.getUri();
    			final boolean isCurrentItem = AudioItem.isSameItem(item, currentItem);
    			
    			if (this.activity.audioCacheService.contains(id)) {
    				// Stop downloading unless cache-only mode protects this item
    				final CacheItem info = this.activity.audioCacheService.getItem(id);
    				// In cache-only mode protected items keep downloading. Every other downloading
    				// item is stopped and counted as a change.
    				if (info.isDownloading() && (!keepOffline || !this.activity.isTrackCached(id))) {
	    				changes = true;
	    				this.activity.audioCacheService.cancelDownload(id);
	    			}
    				
    				final CacheState state = info.getState();
    				// Re-queueing does not set changes, so it alone triggers no redraw. Local or
    				// uncacheable items are never downloaded here.
    				if (autoDownload && state == CacheState.QUEUED) {
    					if (item.isCacheable()) {
    						this.activity.audioCacheService.download(item.getUri(), false, false);
    					}
    				}
    				else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
    					// Only the current item of the current playlist may stay marked as playing
    					if (!samePlaylist || !isCurrentItem) {
    						changes = true;
    						this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
    					}
    				}
    			}
    			
    			// If this item is in the current playlist and is the current item,
    			// synchronize the cache state with the playing state
    			if (samePlaylist && isCurrentItem) {
    				if (this.activity.audioService.isPlaying()) {
    					if (this.activity.audioService.isStreaming()) {
    						changes = true;
    						this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
    					}
    					else {
    						changes = true;
    						this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
    					}
    				}
    				else if (this.activity.audioService.isPaused()) {
    					changes = true;
    					this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
    				}
    			}
    		}
    	}
    	else {
    		// We have no service, iterate through tied playlist and stop downloads
    		final int count = this.activity.playlist.size();
    		// Without a playback service no item can be current, so only downloads are stopped and
    		// play states stay untouched.
    		for (int i = 0; i < count && !isCancelled(); ++i) {
    			final AudioItem item = this.activity.playlist.getItem(i);
    			
    			// Sanity check
    			if (item == null) {
    				continue;
    			}
    			
    			final String id = item.getUri();
    			
    			if (this.activity.audioCacheService.contains(id)) {
    				// Stop downloading unless cache-only mode protects this item
    				final CacheItem info = this.activity.audioCacheService.getItem(id);
    				if (info.isDownloading() && (!keepOffline || !this.activity.isTrackCached(id))) {
	    				changes = true;
    					this.activity.audioCacheService.cancelDownload(id);
    				}
    			}
    		}
    	}
    	
    	return new Boolean(changes);
	}
}
