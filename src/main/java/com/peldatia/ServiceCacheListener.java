/*
 * Forwards each key's new CacheState to the service, which broadcasts it; it keeps no state of its
 * own.
 */
package com.peldatia;

/**
 * Broadcasts the state changes of AudioCacheService's map.
 */
final class ServiceCacheListener implements CacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String key, CacheState state) {
		service.broadcastStatusChange(key, state);
	}
}
