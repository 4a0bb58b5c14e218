/*
 * Plain screen jobs for Audio68231, plus a check that its refresh menu item leaves playback as it
 * was.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68231's jobs; its playlist is built at once from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68231Test extends PlainScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68231.class;
	}

	@Test
	public void refreshWhilePlayingKeepsTheTrackPlaying() {
		playRow(1);
		// Refresh must not stop audio or move it off row 1 and "Tone 2".
		menu(R.id.refresh);
		assertTrue(audio.isPlaying());
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());
		assertEquals(1, audioPlaylist().getCurrentIndex());
	}
}
