/*
 * Counts whole seconds only, dropping the remainder, and shows a negative time as "0:00".
 */
package com.peldatia;

/**
 * Writes a time in milliseconds as the player shows it: "m:ss", or "h:mm:ss" from an hour on.
 */
final class TimeFormat {

	private TimeFormat() {
	}

	static String formatTime(int milliseconds) {
		int seconds = Math.max(milliseconds, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		// 3725000 ms is 3725 s: hours 1, minutes 62 % 60 = 2, giving "1:02:05"; 65000 ms gives
		// "1:05".
		return (hours > 0) ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
						   : String.format("%d:%02d", minutes, seconds % 60);
	}
}
