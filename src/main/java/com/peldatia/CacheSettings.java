/*
 * Gives fixed answers for cache policy, plus a storage check; the two policy methods always return
 * the same constants.
 */
package com.peldatia;

import android.os.Environment;

/**
 * Where the audio cache can be kept, and how it is kept: downloaded tracks stay offline, and a
 * queued track waits to be downloaded by hand.
 */
final class CacheSettings {

	private CacheSettings() {
	}

	/** Whether a downloaded track keeps its file when the playlist is checked again. */
	static boolean isKeepOffline() {
		return true;
	}

	/** Whether a queued track is downloaded without being asked for. */
	static boolean isAutoDownload() {
		return false;
	}

	/** Whether external storage, which holds the cache, is mounted. */
	static boolean isStorageAvailable() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY, which counts as unavailable here.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
