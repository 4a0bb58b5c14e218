/*
 * Enum of track sources with a lenient parser.
 */
package com.peldatia;

import java.util.Locale;

/**
 * Where a track comes from, as named in a screen's track types array: a bundled asset, a file, a
 * URL to download or stream, a live stream, or a playlist file whose entries are added when the
 * playlist is expanded.
 */
public enum PlayerType {
	ASSET,
	FILE,
	URL,
	STREAM,
	PLAYLIST;

	public boolean isLiveStream() {
		return this == STREAM;
	}

	/**
	 * Reads a track type; a blank or unknown name is an asset.
	 */
	public static PlayerType fromName(String name) {
		for (PlayerType type : values()) {
			// Trims and upper-cases with Locale.US, so " stream " gives STREAM in any device
			// locale; null compares as empty and falls through to ASSET.
			if (type.name().equals((name == null) ? "" : name.trim().toUpperCase(Locale.US))) {
				return type;
			}
		}
		return ASSET;
	}
}
