/*
 * Links Audio68235 to the cache service: on connect it takes the service from the local binder and
 * flags it bound, and on disconnect it clears both the flag and the reference, so readers of
 * audioCacheService must allow for null.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio68235 activity;

    CacheServiceConnection6(Audio68235 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires a LocalBinder; any other binder type throws ClassCastException.
        this.activity.audioCacheService = (AudioCacheService) ((LocalBinder) iBinder).getService();
        this.activity.cacheBound = true;
        // Once bound, marks the cache bound and queues loading of the saved cache file.
        this.activity.audioCacheService.queueLoad("Audio68235_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        this.activity.audioCacheService = null;
    }
}
