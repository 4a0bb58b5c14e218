/*
 * Holds the test shared by screens without a playlist manager: their playlist status stays UNKNOWN
 * and their options menu has no refresh item.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The jobs of a screen whose playlist is built at once from its arrays.
 */
abstract class PlainScreenJobs extends ScreenJobs {

	@Test
	public void aPlainPlaylistNeedsNoManagerAndNoRefresh() throws Exception {
		assertEquals(PlaylistStatus.UNKNOWN, status());
		assertNull(optionsMenu().findItem(R.id.refresh));
	}
}
