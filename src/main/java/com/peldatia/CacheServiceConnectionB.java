package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * cacheBound follows the cache service connection and is cleared on disconnect.
 */
final class CacheServiceConnectionB implements ServiceConnection {
    final Audio68117 activity;

    CacheServiceConnectionB(Audio68117 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        activity.cacheBound = true;
        // The cache file name is tied to this activity class.
        activity.audioCacheService.queueLoad("Audio68117_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // The reference to the cache service goes with the flag.
        activity.audioCacheService = null;
    }
}
