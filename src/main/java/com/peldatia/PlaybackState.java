/*
 * Four player states; PlaylistAdapter shows the play mark in Playing and Preparing.
 */
package com.peldatia;

/**
 * The state of AudioService's player.
 */
public enum PlaybackState {
	Preparing,
	Playing,
	Paused,
	Stopped
}
