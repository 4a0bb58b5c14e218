/*
 * When the bind completes on the main thread, it stores the cache service on the Audio68230 screen
 * and queues the load of that screen's own cache file. On disconnect, both the flag and the
 * reference are cleared.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load this screen's cache file.
 */
final class CacheConnection implements ServiceConnection {
	final Audio68230 audio;

	CacheConnection(Audio68230 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService)((LocalBinder)service).getService();
		audio.cacheBound = true;
		audio.cacheService.queueLoad("Audio68230_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		audio.cacheService = null;
	}
}
