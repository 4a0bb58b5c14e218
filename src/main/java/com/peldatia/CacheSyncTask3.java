/*
 * Background task that walks the activity's playlist and makes the cache service's per-item
 * entries agree with what the audio service is doing: it clears downloaded marks, starts queued
 * downloads and corrects play states. All state is read from and written to the playlist,
 * cacheService and audioService fields of its audio object. Back on the UI thread it refreshes the
 * list adapter only when the background pass reports a change. Cancellation is checked on each
 * loop pass and again before the refresh.
 */
package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{
    CacheSyncTask3()
    {
    }

    // Brings the cache entries of the playlist in line with the player state; returns whether anything changed.
    protected Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (audio.playlist != null && audio.cacheService != null)
        {
            // Both settings are read once per run, so every item is judged by the same values.
            boolean protectionEnabled = CacheSettings.isKeepOffline();
            boolean autoCacheEnabled = CacheSettings.isAutoDownload();
            if (audio.audioService != null)
            {
                // When the activity's playlist differs from the service's, AudioItem.empty()
                // stands in as the current item, so no entry is treated as current.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // Testing isCancelled() in the loop condition stops the pass partway through;
                // changes already made are kept, and the result still reports them.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSameItem(item, currentItem);
                        if (audio.cacheService.contains(key))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            // A downloaded mark is cleared unless keep-offline protection is on
                            // and the track is cached. With protection off, every downloaded item
                            // is cleared.
                            if (cacheItem.isDownloaded() && !(protectionEnabled && audio.isTrackCached(key)))
                            {
                                audio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued item starts downloading only when auto-download is on and
                            // the item is cacheable. Because of the else-if, a queued item is
                            // never set to STOPPED here.
                            if (autoCacheEnabled && cacheState == CacheState.QUEUED)
                            {
                                if (item.isCacheable())
                                    audio.cacheService.download(item.getUri(), false, false);
                            } else
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING mark left on an item that is not the one
                                // currently playing is reset to STOPPED.
                                audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item then gets its live state. This runs even when
                        // contains() found no entry for the key. If the service is neither playing
                        // nor paused, the status is left alone.
                        if (samePlaylist && isCurrent)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without the audio service, only downloaded marks are reconciled and play states
                // are untouched.
                int count = audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUri();
                        if (audio.cacheService.contains(key) && audio.cacheService.getItem(key).isDownloaded()
                                && !(protectionEnabled && audio.isTrackCached(key)))
                        {
                            audio.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected void onCancelled()
    {
    }

    protected void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The adapter is refreshed only for an uncancelled run that changed something, so the list
        // rows are redrawn no more often than needed.
        if (!isCancelled() && changed.booleanValue())
        {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Audio68230 audio;
}
