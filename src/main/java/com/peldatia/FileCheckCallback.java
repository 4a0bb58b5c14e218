/*
 * Runs on the main thread from FileCheckTask.onPostExecute; a failed delete, or a service with no
 * cache, leaves everything as it was.
 */
package com.peldatia;

/**
 * Resets a cached item once FileCheckTask has deleted its file, and tells the screens.
 */
final class FileCheckCallback {

	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileCheckCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onFileChecked(boolean deleted) {
		if ((service.cache != null) && deleted) {
			// downloaded is cleared before the state changes, so a listener fired by setStatus
			// already sees the item as not downloaded.
			service.cache.setDownloaded(uri, false);
			service.cache.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
	}
}
