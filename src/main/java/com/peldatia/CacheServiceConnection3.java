/*
 * Keeps the activity's reference to the audio cache service in step with the binding. Connecting
 * stores the service, sets the bound flag and queues a load of the activity's cache file;
 * disconnecting clears both.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{
    CacheServiceConnection3(Audio68231 audio)
    {
        this.audio = audio;
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        audio.cacheBound = true;
        // The load request goes through the reference set two lines above, so it must come after
        // that assignment.
        audio.audioCacheService.queueLoad("Audio68231_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        audio.audioCacheService = null;
    }

    final Audio68231 audio;
}
