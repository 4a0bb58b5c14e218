/*
 * AudioCacheMap calls it from setStatus, only when the state actually changes.
 */
package com.peldatia;

/**
 * Told when an item of the audio cache changes state.
 */
public interface CacheListener {

	void onStatusChanged(String key, CacheState state);
}
