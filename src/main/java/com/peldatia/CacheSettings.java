package com.peldatia;

import android.os.Environment;

/**
 * Where the audio cache can be kept.
 */
final class CacheSettings {

	private CacheSettings() {
	}

	/** Whether external storage, which holds the cache, is mounted. */
	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
