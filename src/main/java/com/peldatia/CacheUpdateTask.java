/*
 * Background pass that brings the cache service's records for Audio68234's playlist in line with
 * files on storage and with the player service, then refreshes the list. doInBackground reads the
 * activity's playlist, audioCacheService and audioService, updates records and returns whether any
 * changed. onPostExecute runs on the UI thread and uses that flag to decide on
 * notifyDataSetChanged.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
    /**
     * Must be assigned before execute: the constructor leaves it null and every callback
     * dereferences it.
     */
    Audio68234 activity;

    CacheUpdateTask() {
    }

    // Syncs the cache states of the playlist items with the files and the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object... objArr) {
        boolean changed;
        // With no playlist or no cache service nothing is synced and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean downloadAllowed = CacheSettings.isAutoDownload();
            if (this.activity.audioService != null) {
                // The service's current item counts only if it plays this same playlist; otherwise
                // tracks are compared with AudioItem.empty().
                boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // Checking isCancelled per item lets a cancelled run stop early, and its result is
                // then never applied to the list.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String key = track.getUri();
                        boolean isCurrent = AudioItem.isSameItem(track, currentItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // Clears a downloaded flag unless both isStorageAvailable and isCached
                            // hold; short-circuiting means isCached is not called at all when
                            // storageAvailable is false.
                            if (cacheItem.isDownloaded() && !(storageAvailable && this.activity.isCached(key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Auto-download starts queued, cacheable tracks without setting
                            // changed, so this alone does not refresh the list.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (track.isCacheable()) {
                                    this.activity.audioCacheService.download(track.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track mirrors the service's state. changed is set on every
                        // such write, so the list refreshes on each run while a track plays or is
                        // paused.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service only downloaded flags are checked; playback states
                // stay as they are.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem track = this.activity.playlist.getItem(i);
                    if (track != null) {
                        String key = track.getUri();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && !(storageAvailable && this.activity.isCached(key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Nothing is refreshed for a cancelled or unchanged run; the null check covers a list with
        // no adapter set.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
