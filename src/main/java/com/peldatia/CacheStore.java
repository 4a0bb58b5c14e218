/*
 * Keys are track URIs. In AudioCacheMap the setters add an entry for a new key, while the getters
 * return defaults (NONE, an empty item, an empty path) without adding one.
 */
package com.peldatia;

/**
 * The audio cache: for each track's URI, its state, download progress and the path of its file.
 */
public interface CacheStore {

	CacheState getStatus(String key);

	CacheItem getItem(String key);

	String getCacheDirPath();

	void setCallback(CacheListener callback);

	void setProgress(String key, int progress);

	void setItem(String key, int progress, CacheState status);

	void setStatus(String key, CacheState status);

	void setPath(String key, String path);

	void setDownloaded(String key, boolean downloaded);

	boolean contains(String key);

	boolean isCached(String key);

	String getPath(String key);

	String getTempPath(String key);

	String createPath(String key);
}
