/*
 * Brings each playlist item's cache entry in line with playback state on a background thread, then
 * refreshes the list only if an entry changed. doInBackground reads the activity's playlist,
 * audioCacheService and audioService fields, so activity must be set before execute. Without a
 * playback service it only clears downloaded flags. With one, it also starts queued downloads,
 * stops stale playing or streaming entries, and marks the service's current item as playing,
 * streaming or paused. The Boolean result goes to onPostExecute, which notifies the list adapter.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs cache status with the UI.
 */
final class CacheRefreshTask extends AsyncTask {
    /**
     * Nothing in this class assigns it, and every method dereferences it, so the caller must set
     * it before execute.
     */
    Audio68053 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // A false result means onPostExecute leaves the list alone.
        if (activity.playlist == null || activity.audioCacheService == null)
            return Boolean.valueOf(false);

        AudioCacheService cacheService = activity.audioCacheService;

        boolean changed = false;
        // Both settings are read once, so the whole pass uses the same values even if they change
        // mid-loop.
        boolean keepOffline = CacheSettings.isKeepOffline();
        boolean autoDownload = CacheSettings.isAutoDownload();

        if (activity.audioService == null) {
            int itemCount = activity.playlist.size();

            // Cancellation is checked before each item, so a cancelled pass stops early and
            // returns whatever it has found so far.
            for (int index = 0; index < itemCount && !isCancelled(); index++) {
                AudioItem item = activity.playlist.getItem(index);

                if (item == null)
                    continue;

                String key = item.getUri();
                if (!cacheService.contains(key))
                    continue;

                CacheItem cacheItem = cacheService.getItem(key);

                // A downloaded flag survives only when keep-offline is on and the activity reports
                // the key as cached. For example, with keepOffline false, every downloaded entry
                // is cleared.
                if (cacheItem.isDownloaded() && !(keepOffline && activity.isCached(key))) {
                    cacheService.setDownloaded(key, false);
                    changed = true;
                }
            }

            return Boolean.valueOf(changed);
        }

        Playlist activePlaylist = activity.audioService.getPlaylist();
        boolean hasActivePlaylist = activity.playlist.matches(activePlaylist);
        // When the service is playing some other playlist, items are compared against
        // AudioItem.empty() instead of the service's current item.
        AudioItem currentItem = hasActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        int itemCount = activity.playlist.size();

        for (int index = 0; index < itemCount && !isCancelled(); index++) {
            AudioItem item = activity.playlist.getItem(index);

            if (item == null)
                continue;

            String key = item.getUri();
            boolean isSelected = AudioItem.isSameItem(item, currentItem);

            if (cacheService.contains(key)) {
                CacheItem cacheItem = cacheService.getItem(key);

                if (cacheItem.isDownloaded() && !(keepOffline && activity.isCached(key))) {
                    cacheService.setDownloaded(key, false);
                    changed = true;
                }

                CacheState state = cacheItem.getState();

                // With auto-download on, a QUEUED entry only triggers a download, if the item is
                // cacheable, and never reaches the stop branch.
                if (autoDownload && state == CacheState.QUEUED) {
                    if (item.isCacheable()) {
                        cacheService.download(item.getUri(), false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                        && (!hasActivePlaylist || !isSelected)) {
                    // A playing or streaming mark on anything except the service's current item in
                    // this playlist is reset to STOPPED.
                    cacheService.setStatus(key, CacheState.STOPPED);
                    changed = true;
                }
            }

            // This runs whether or not the cache holds the key, so setStatus may be called for an
            // item the cache did not contain.
            if (hasActivePlaylist && isSelected) {
                if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming()) {
                        cacheService.setStatus(key, CacheState.STREAMING);
                        changed = true;
                    } else {
                        cacheService.setStatus(key, CacheState.PLAYING);
                        changed = true;
                    }
                } else if (activity.audioService.isPaused()) {
                    cacheService.setStatus(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        // Every path in doInBackground returns a Boolean, so the unboxing below has a value.
        Boolean changed = (Boolean) result;

        if (!isCancelled() && changed.booleanValue()) {
            // The list adapter can be absent, so a change is simply dropped then.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
