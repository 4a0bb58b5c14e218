/*
 * A plain two-value enum with no fields or methods of its own.
 */
package com.peldatia;

/**
 * The order in which a playlist's tracks are played.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
