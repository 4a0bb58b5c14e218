/*
 * Three constants with no fields; callers compare them directly.
 */
package com.peldatia;

/**
 * What happens when a track ends: stop at the end of the playlist, play the track again, or go
 * round the whole playlist.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
