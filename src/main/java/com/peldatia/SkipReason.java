package com.peldatia;

/**
 * Why the playlist moves to another track: the listener asked for it, or the track ended.
 */
public enum SkipReason {
	MANUAL,
	COMPLETED
}
