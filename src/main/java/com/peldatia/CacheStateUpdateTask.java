package com.peldatia;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache items' states in line with the playlist and the current playback.
final class CacheStateUpdateTask extends AsyncTask {
    /**
     * host must be set before execute(), because doInBackground dereferences it without checking.
     */
    Audio68233 host;

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag = false;
        if (host.playlist == null || host.audioCacheService == null) {
            if (host.playlist != null) {
                AudioCacheService audiocacheservice = host.audioCacheService;
            }
            flag = false;
        } else {
            boolean flag2 = CacheSettings.isStorageAvailable();
            boolean flag3 = CacheSettings.isAutoDownload();
            // With no player bound, ready items are marked not downloaded when storage is
            // unavailable or their cache entry is not active.
            if (host.audioService == null) {
                int j = host.playlist.size();
                int k = 0;
                flag = false;
                do {
                    // isCancelled is checked before each item, so a cancel stops the scan between
                    // items.
                    if (k >= j || isCancelled()) {
                        break;
                    }
                    AudioItem audioitem1 = host.playlist.getItem(k);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        if (host.audioCacheService.contains(s)) {
                            CacheItem cacheitem1 = host.audioCacheService.getItem(s);
                            if (cacheitem1.isReady() && (!flag2 || !host.isCachedFile(s))) {
                                host.audioCacheService.setDownloaded(s, false);
                                flag = true;
                            }
                        }
                    }
                    k++;
                } while (true);
            } else {
                // The service's current item counts only when the activity's playlist matches the
                // one the service plays. Otherwise emptyItem() is compared instead.
                boolean flag4 = host.playlist.matches(host.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                if (flag4) {
                    audioitem = host.audioService.getCurrentItem();
                } else {
                    audioitem = AudioItem.empty();
                }
                i = host.playlist.size();
                int l = 0;
                flag = false;
                do {
                    if (l >= i || isCancelled()) {
                        break;
                    }
                    AudioItem audioitem2 = host.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        boolean flag5 = AudioItem.isSameItem(audioitem2, audioitem);
                        if (host.audioCacheService.contains(s1)) {
                            CacheItem cacheitem = host.audioCacheService.getItem(s1);
                            if (cacheitem.isReady() && (!flag2 || !host.isCachedFile(s1))) {
                                host.audioCacheService.setDownloaded(s1, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items start downloading only when downloads are allowed and
                            // the item is cacheable but not yet cached.
                            if (flag3 && cachestate == CacheState.QUEUED) {
                                if (audioitem2.isCacheable()) {
                                    if (!host.audioCacheService.isCached(audioitem2.getUri()))
                                        host.audioCacheService.download(audioitem2.getUri(), false, false);
                                }
                            } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) {
                                // An item still marked playing or streaming is set to stopped
                                // unless it is the current track of the matching playlist.
                                if (!flag4 || !flag5) {
                                    host.audioCacheService.setStatus(s1, CacheState.STOPPED);
                                    flag = true;
                                }
                            }
                        }
                        // The current track takes its state from the service, even when it is not
                        // in the cache. It becomes streaming or playing while playing and paused
                        // while paused. Other states leave it unchanged.
                        if (flag4 && flag5) {
                            if (host.audioService.isPlaying()) {
                                if (host.audioService.isStreaming()) {
                                    host.audioCacheService.setStatus(s1, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    host.audioCacheService.setStatus(s1, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (host.audioService.isPaused()) {
                                host.audioCacheService.setStatus(s1, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                    l++;
                } while (true);
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // A cancelled task, or one that changed nothing, skips the adapter refresh.
        if(isCancelled() || !boolean1.booleanValue()) {
            return;
        } else {
            BaseAdapter baseadapter = (BaseAdapter)host.getListAdapter();
            if(baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
