package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{
    CacheServiceConnection3(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        audio.cacheBound = true;
        // Right after binding, the cache service loads its entries from this file.
        audio.audioCacheService.queueLoad("Audio68231_cache.dat");
    }

    public void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the activity reacts to losing the cache service.
        audio.cacheBound = false;
        audio.audioCacheService = null;
    }

    final Audio68231 audio;
}
