/*
 * Keeps Audio68226's reference to the cache service in step with its binding. On connect it stores
 * the service, sets cacheBound and queues a load of the named cache file; on disconnect it clears
 * both.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio68226 audio;
	
	CacheServiceConnection(Audio68226 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder)service;
		audio.audioCacheService = (AudioCacheService)binder.getService();
		audio.cacheBound = true;
		audio.audioCacheService.queueLoad("Audio68226_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The flag is cleared, then the reference to the cache service.
		audio.cacheBound = false;
		audio.audioCacheService = null;
	}
}
