/*
 * AudioCacheMap saves states by name, so renaming a constant makes stored files unreadable, while
 * reordering does not.
 */
package com.peldatia;

/**
 * The state of a track in the audio cache: waiting, downloading or kept, and, for a kept track,
 * what the player is doing with it.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
