package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the playlist's cache entries with files on disk and with playback state, off the UI
 * thread. Returns true when any entry changed.
 */
final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
	Audio68117		audio;
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Without both a playlist and a cache service there is nothing to sync. Returning false
		// leaves the list unrefreshed.
		if(audio.playlist != null && audio.cacheService != null) {
			boolean removeCachedTracks = CacheSettings.shouldRemoveCachedTracks();
			boolean cacheQueueCheck = CacheSettings.isQueueCheckEnabled();
			boolean changed = false;
			if(audio.audioService != null) {
				// An item only counts as current when the service plays this same playlist.
				// Otherwise it is compared with an empty item, which marks nothing as current.
				boolean haveCurrentItem = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem cur = null;
				if(haveCurrentItem)
					cur = audio.audioService.getCurrentItem();
				else cur = AudioItem.empty();
				int numItems = audio.playlist.size();
				for(int pos = 0; pos < numItems && !isCancelled(); pos++) {
					AudioItem ai = audio.playlist.get(pos);
					if(ai != null) {
						String id = ai.getId();
						boolean isCurrent = ai.isSameAs(cur);
						if(audio.cacheService.contains(id)) {
							CacheItem item = audio.cacheService.getItem(id);
							// A cached entry keeps its flag only when removeCachedTracks is set
							// and its file is present.
							if(item.isDownloaded() && !(removeCachedTracks && audio.isCacheFilePresent(id))) {
								audio.cacheService.setDownloaded(id, false);
								changed = true;
							}
							CacheState s = item.getState();
							// Queued remote items with a non-local source are dropped from the
							// queue. This does not set changed.
							if(cacheQueueCheck && s == CacheState.QUEUED) {
								if(ai.isRemote() && !ai.getSource().isLocal()) {
									audio.cacheService.removeFromQueue(ai.getId(), false, false);
								}
							} else if(s == CacheState.PLAYING || s == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the current item is
								// stale and is reset to STOPPED.
								if(!haveCurrentItem || !isCurrent) {
									audio.cacheService.setStatus(id, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// Runs after the stale reset and gives the current item the service's
						// actual state. A stopped service leaves it untouched.
						if(haveCurrentItem && isCurrent) {
							if(audio.audioService.isPlaying()) {
								if(audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(id, CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(id, CacheState.PLAYING);
									changed = true;
								}
							} else if(audio.audioService.isPaused()) {
								audio.cacheService.setStatus(id, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only the cached flags are reconciled and playback states
				// are left alone.
				int numItems = audio.playlist.size();
				for(int pos = 0; pos < numItems && !isCancelled(); pos++) {
					AudioItem ai = audio.playlist.get(pos);
					if(ai != null) {
						String id = ai.getId();
						if(audio.cacheService.contains(id)) {
							CacheItem item = audio.cacheService.getItem(id);
							if(item.isDownloaded() && !(removeCachedTracks && audio.isCacheFilePresent(id))) {
								audio.cacheService.setDownloaded(id, false);
								changed = true;
							}
						}
					}
				}
			}
			return new Boolean(changed);
		}
		return new Boolean(false);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean b = (Boolean)result;
		// The adapter refreshes only if the task wasn't cancelled and something changed.
		if(!isCancelled() && b) {
			BaseAdapter a = (BaseAdapter)audio.getListAdapter();
			if(a != null) {
				a.notifyDataSetChanged();
			}
		}
	}
}
