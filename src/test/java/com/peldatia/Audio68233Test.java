package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68233's jobs; its playlist is built at once from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68233Test extends ScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68233.class;
	}

	@Test
	public void aPlainPlaylistNeedsNoManagerAndNoRefresh() {
		assertEquals(PlaylistStatus.UNKNOWN, Audio68233_PlaylistManager.readStatus(activity));
		assertNull(optionsMenu().findItem(R.id.refresh));
	}
}
