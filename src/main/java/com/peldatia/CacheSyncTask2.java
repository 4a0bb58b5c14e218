/*
 * Same reconciliation as for Audio68117, here for an Audio68226 screen, with file presence tested
 * through isCached. Work runs in doInBackground and stops early on cancel. The adapter is notified
 * only when something changed and the task was not cancelled. It returns false at once if the
 * playlist or the cache service is null.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Void, Object> {
	/**
	 * The caller must set this before execute; doInBackground uses it without a null check.
	 */
	Audio68226		audio;
	
	@Override
	protected Object doInBackground(Object[] params) {
		if(audio.playlist != null && audio.audioCacheService != null) {
			boolean keepOffline = CacheSettings.isKeepOffline();
			boolean autoDownload = CacheSettings.isAutoDownload();
			boolean changed = false;
			if(audio.audioService != null) {
				// cur is the service's current item only when the service plays this same
				// playlist; otherwise AudioItem.empty() stands in, so no entry counts as current.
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
							// A cached entry keeps its flag only if keepOffline is set and
							// the file still exists.
							if(item.isDownloaded() && !(keepOffline && audio.isCached(id))) {
								audio.audioCacheService.setDownloaded(id, false);
								changed = true;
							}
							CacheState s = item.getState();
							// A QUEUED entry under autoDownload has its download cancelled if
							// cacheable, without setting changed; any PLAYING or STREAMING entry
							// that is not current becomes STOPPED.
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
						// A playing or paused current item always sets changed, even when its
						// state already matched, so the list refreshes on every pass.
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
				// With no audio service, only stale downloaded flags are cleared.
				int numItems = audio.playlist.size();
				for(int pos = 0; pos < numItems && !isCancelled(); pos++) {
					AudioItem ai = audio.playlist.getItem(pos);
					if(ai != null) {
						String id = ai.getUri();
						if(audio.audioCacheService.contains(id)) {
							CacheItem item = audio.audioCacheService.getItem(id);
							if(item.isDownloaded() && !(keepOffline && audio.isCached(id))) {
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
