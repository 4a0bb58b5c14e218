/*
 * Runs in the background to bring each playlist entry's cache item in line with storage and with
 * the player service, then redraws the list adapter on the UI thread if anything changed. Without
 * a player service, it only marks ready items as not downloaded when storage is unavailable or
 * host.isCachedFile rejects the key. With a player service, it can also start downloads for queued
 * items, stop stale playing or streaming marks, and set the current track to PLAYING, STREAMING or
 * PAUSED. doInBackground returns a Boolean that onPostExecute reads.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache items' states in line with the playlist and the current playback.
final class CacheStateUpdateTask extends AsyncTask {
    /**
     * The list activity whose playlist, services and adapter are read and updated. It is never
     * assigned here, so it must be set before the task runs.
     */
    Audio68233 host;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        // Without a playlist or cache service there is nothing to reconcile, so the result stays
        // false and no refresh happens.
        if (host.playlist == null || host.audioCacheService == null) {
            changed = false;
        } else {
            // Both settings are read once per run into locals, so a change made during the loop
            // takes effect only on the next run.
            boolean storageAvailable = CacheSettings.isStorageAvailable();
            boolean downloadAllowed = CacheSettings.isAutoDownload();
            if (host.audioService == null) {
                int count = host.playlist.size();
                int index = 0;
                changed = false;
                do {
                    // Cancelling stops the walk early, but the changes made so far remain. The
                    // refresh is then skipped in onPostExecute.
                    if (index >= count || isCancelled()) {
                        break;
                    }
                    AudioItem track = host.playlist.getItem(index);
                    // Null playlist entries are skipped.
                    if (track != null) {
                        String key = track.getUri();
                        if (host.audioCacheService.contains(key)) {
                            CacheItem cacheItem = host.audioCacheService.getItem(key);
                            // A ready item is demoted when storage is unavailable or the cached
                            // file check fails. For example, with storageAvailable false, every
                            // ready item in the playlist is demoted.
                            if (cacheItem.isReady() && (!storageAvailable || !host.isCachedFile(key))) {
                                host.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                } while (true);
            } else {
                // The service's current item counts only when the activity's playlist matches the
                // one the service plays. Otherwise AudioItem.empty() is compared instead.
                boolean samePlaylist = host.playlist.matches(host.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                if (samePlaylist) {
                    currentItem = host.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                count = host.playlist.size();
                int index = 0;
                changed = false;
                do {
                    if (index >= count || isCancelled()) {
                        break;
                    }
                    AudioItem track = host.playlist.getItem(index);
                    if (track != null) {
                        String key = track.getUri();
                        // Computed before the contains check, because the current-track branch
                        // below also runs for tracks the cache service does not know.
                        boolean isCurrent = AudioItem.isSameItem(track, currentItem);
                        if (host.audioCacheService.contains(key)) {
                            CacheItem cacheItem = host.audioCacheService.getItem(key);
                            if (cacheItem.isReady() && (!storageAvailable || !host.isCachedFile(key))) {
                                host.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts a download only when auto-download is on, the
                            // track is cacheable and it is not yet cached.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (track.isCacheable()) {
                                    if (!host.audioCacheService.isCached(track.getUri()))
                                        host.audioCacheService.download(track.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A playing or streaming mark on any track other than the
                                // service's current one is reset to STOPPED, so the mark stays
                                // only on the current track.
                                if (!samePlaylist || !isCurrent) {
                                    host.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track's state is rewritten from the service on every run,
                        // even when unchanged. So changed is true whenever the current track is
                        // playing or paused, and a stopped service leaves the state as it is.
                        if (samePlaylist && isCurrent) {
                            if (host.audioService.isPlaying()) {
                                if (host.audioService.isStreaming()) {
                                    host.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    host.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (host.audioService.isPaused()) {
                                host.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    index++;
                } while (true);
            }
        }
        // Boxed so it fits the raw AsyncTask's Object result.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled run, or one with no changes, skips the refresh.
        if(isCancelled() || !changed.booleanValue()) {
            return;
        } else {
            // The adapter is redrawn here because onPostExecute runs on the UI thread.
            BaseAdapter adapter = (BaseAdapter)host.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
