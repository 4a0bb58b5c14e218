/*
 * Stores the cache service from the local binder and sets cacheBound once connected, then queues
 * loading of Audio68232_cache.dat; on disconnect the flag and the service reference are both
 * cleared.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Audio68232 activity;
	CacheServiceConnection4(final Audio68232 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Any other binder type makes this cast throw ClassCastException.
		activity.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		activity.cacheBound = true;
		activity.audioCacheService.queueLoad("Audio68232_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheBound = false;
		// The flag is cleared, then the reference to the cache service.
		activity.audioCacheService = null;
	}
}
