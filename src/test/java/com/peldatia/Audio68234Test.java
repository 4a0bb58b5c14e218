package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68234's jobs; its playlist is built at once from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68234Test extends ScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68234.class;
	}

	@Test
	public void aPlainPlaylistNeedsNoManagerAndNoRefresh() {
		assertEquals(PlaylistStatus.UNKNOWN, Audio68234_PlaylistManager.readStatus(activity));
		assertNull(optionsMenu().findItem(R.id.refresh));
	}
}
