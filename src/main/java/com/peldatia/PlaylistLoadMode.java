/*
 * Two constants, stored in playlist files by name() and read back through valueOf.
 */
package com.peldatia;

/**
 * Whether a playlist starts playing as soon as it is handed to the player.
 */
public enum PlaylistLoadMode {
	AUTOMATIC,
	MANUAL
}
