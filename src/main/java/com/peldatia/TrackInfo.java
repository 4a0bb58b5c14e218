/*
 * Immutable holder that turns null tags into "", so callers can show or join any field without
 * null checks.
 */
package com.peldatia;

/**
 * The artist, album and year read from a track's tags; a missing tag is "".
 */
final class TrackInfo {

	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = (artist != null) ? artist : "";
		this.album = (album != null) ? album : "";
		this.year = (year != null) ? year : "";
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
