/*
 * Handles the link to the audio cache service. On connect it stores the service taken from the
 * LocalBinder, marks it bound and queues the activity's cache file for loading. On disconnect it
 * clears both.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio68234 activity;

    CacheServiceConnection5(Audio68234 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        activity.cacheBound = true;
        activity.audioCacheService.queueLoad("Audio68234_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.audioCacheService = null;
    }
}
