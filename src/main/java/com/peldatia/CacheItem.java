/*
 * A plain holder whose package-private fields AudioCacheMap sets directly; a new item starts at
 * NONE with progress 0, an empty path and downloaded false.
 */
package com.peldatia;

/**
 * One track of the audio cache.
 */
public class CacheItem {

	int progress;
	CacheState state = CacheState.NONE;
	String path = "";
	boolean downloaded;

	/**
	 * The item that stands for a track the cache does not hold.
	 */
	public static CacheItem empty() {
		// Returns a new instance on each call, so changing it never affects another empty item.
		return new CacheItem();
	}

	public CacheState getState() {
		return state;
	}

	/** Whether the track's file has been downloaded into the cache. */
	public boolean isDownloaded() {
		return downloaded;
	}

	public boolean isDownloading() {
		return state == CacheState.DOWNLOADING;
	}

	public boolean isReady() {
		return state == CacheState.READY;
	}
}
