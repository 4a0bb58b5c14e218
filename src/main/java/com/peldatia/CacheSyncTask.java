/*
 * Reconciles the cache service's per-item flags with the playlist of an Audio68117 screen off the
 * main thread, then refreshes the list adapter if anything changed. doInBackground walks every
 * playlist item and stops early once the task is cancelled. onPostExecute calls
 * notifyDataSetChanged only when the result is true and the task was not cancelled. With no
 * playlist or no cache service, it returns false at once.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
	/**
	 * This field has no constructor; the caller must assign it before execute, because
	 * doInBackground dereferences it without a check.
	 */
	Audio68117		audio;
	
	@Override
	protected Object doInBackground(Object[] params) {
		if(audio.playlist != null && audio.audioCacheService != null) {
			boolean keepOffline = CacheSettings.isKeepOffline();
			boolean autoDownload = CacheSettings.isAutoDownload();
			boolean changed = false;
			if(audio.audioService != null) {
				// haveCurrentItem is true only when the service holds this same playlist;
				// otherwise cur is AudioItem.empty(), and isSameItem compares each item with that
				// placeholder.
				boolean haveCurrentItem = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem cur = null;
				if(haveCurrentItem)
					cur = audio.audioService.getCurrentItem();
				else cur = AudioItem.empty();
				int numItems = audio.playlist.size();
				for(int pos = 0; pos < numItems && !isCancelled(); pos++) {
					AudioItem ai = audio.playlist.getItem(pos);
					if(ai != null) {
						String id = ai.getUri();
						boolean isCurrent = AudioItem.isSameItem(ai, cur);
						if(audio.audioCacheService.contains(id)) {
							CacheItem item = audio.audioCacheService.getItem(id);
							// A cached entry keeps its flag only when keepOffline is set
							// and its file is present.
							if(item.isDownloaded() && !(keepOffline && audio.isCacheFilePresent(id))) {
								audio.audioCacheService.setDownloaded(id, false);
								changed = true;
							}
							CacheState s = item.getState();
							// With autoDownload on, a QUEUED cacheable entry has its download
							// cancelled; this does not set changed, so on its own it causes no
							// refresh.
							if(autoDownload && s == CacheState.QUEUED) {
								if(ai.isCacheable()) {
									audio.audioCacheService.cancelDownload(ai.getUri());
								}
							} else if(s == CacheState.PLAYING || s == CacheState.STREAMING) {
								if(!haveCurrentItem || !isCurrent) {
									audio.audioCacheService.setStatus(id, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current item's state is written whenever the service is playing or
						// paused, and changed is set even if the state was already the same, so
						// such an item always triggers a refresh.
						if(haveCurrentItem && isCurrent) {
							if(audio.audioService.isPlaying()) {
								if(audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(id, CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setStatus(id, CacheState.PLAYING);
									changed = true;
								}
							} else if(audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(id, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a bound audio service, only the downloaded flags are checked and
				// playback states are left as they are.
				int numItems = audio.playlist.size();
				for(int pos = 0; pos < numItems && !isCancelled(); pos++) {
					AudioItem ai = audio.playlist.getItem(pos);
					if(ai != null) {
						String id = ai.getUri();
						if(audio.audioCacheService.contains(id)) {
							CacheItem item = audio.audioCacheService.getItem(id);
							if(item.isDownloaded() && !(keepOffline && audio.isCacheFilePresent(id))) {
								audio.audioCacheService.setDownloaded(id, false);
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
		if(!isCancelled() && b) {
			BaseAdapter a = (BaseAdapter)audio.getListAdapter();
			if(a != null) {
				a.notifyDataSetChanged();
			}
		}
	}
}
