/*
 * Reads one string from the preferences file named after AudioActivity and turns it into a
 * PlayerType through fromName.
 */
package com.peldatia;

import android.content.Context;

/**
 * The player settings that the screens read.
 */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * The kind of player chosen in the app's settings; a live stream player unless one was chosen.
	 */
	static PlayerType getPlayerType(Context context) {
		// The stored value is a constant's name; STREAM's name is the default when none was saved.
		return PlayerType.fromName(context.getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE)
										  .getString("PlayerType", PlayerType.STREAM.name()));
	}
}
