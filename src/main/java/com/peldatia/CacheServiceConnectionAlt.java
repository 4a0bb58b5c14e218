package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache-service binding through cacheBound and asks the service to load this
 * activity's cache file.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
	final Audio68233 activity;

	CacheServiceConnectionAlt(final Audio68233 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		activity.cacheBound = true;
		// The file name is fixed per activity class.
		activity.audioCacheService.queueLoad("Audio68233_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.cacheBound = false;
		// The flag is cleared, then the reference to the cache service.
		activity.audioCacheService = null;
	}
}
