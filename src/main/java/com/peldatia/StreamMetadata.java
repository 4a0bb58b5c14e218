/*
 * Immutable value built by parse from a status page; a short or malformed page gives the shared
 * EMPTY instance, which callers test by identity.
 */
package com.peldatia;

/**
 * A stream server's status as its /7.html page gives it: current listeners, stream status (1 when
 * online), peak, maximum and unique listeners, bitrate in kbps and the song playing.
 */
final class StreamMetadata {

	/**
	 * One shared instance, so callers can compare with == against empty(), as UrlInfoCallback
	 * does.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
				   int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one instance that stands for no status.
	 */
	static StreamMetadata empty() {
		return EMPTY;
	}

	/**
	 * Reads the body of a /7.html page: seven comma-separated fields, the song title last, so it
	 * may hold commas itself.
	 */
	static StreamMetadata parse(String page) {
		// Tags are stripped, then split at most seven ways: "<body>5,1,10,100,4,128,Song,
		// Title</body>" gives six numbers and "Song, Title".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Fewer than seven fields, such as from a blank page, give EMPTY.
		if (fields.length < 7) {
			return EMPTY;
		}
		try {
			// Each number is trimmed before parsing; the title is kept as it is, spaces included.
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
									  Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
									  Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e) {
			// One non-numeric field makes the whole page EMPTY.
			return EMPTY;
		}
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStreamStatus() {
		return streamStatus;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
