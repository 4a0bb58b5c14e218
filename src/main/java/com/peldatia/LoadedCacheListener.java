/*
 * Passes each key's cache state change on to the service that owns the receiver, which broadcasts
 * it.
 */
package com.peldatia;

/**
 * Broadcasts the state changes of a map that AudioCacheLoader brought back.
 */
final class LoadedCacheListener implements CacheListener {

	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String key, CacheState state) {
		receiver.service.broadcastStatusChange(key, state);
	}
}
