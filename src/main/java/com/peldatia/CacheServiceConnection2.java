/*
 * On bind it keeps the cache service on the Audio68228 screen and queues the load of that screen's
 * own cache file, so each screen reads its own file; on disconnect both the flag and the reference
 * are cleared.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load this screen's cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
	final Audio68228 activity;

	CacheServiceConnection2(Audio68228 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
		activity.cacheBound = true;
		activity.audioCacheService.queueLoad("Audio68228_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheBound = false;
		activity.audioCacheService = null;
	}
}
