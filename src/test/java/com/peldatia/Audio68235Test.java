/*
 * Runs the ExpandableScreenJobs tests on the Audio68235 screen and adds one more: opening it while
 * the audio service is stopped must start playback.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68235's jobs; its playlist is expanded from a playlist file by its playlist manager, and a
 * fresh start plays its first track when the service is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68235Test extends ExpandableScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68235.class;
	}

	@Test
	public void aFreshStartPlaysTheFirstTrackOfAStoppedService() {
		// The audio field is inherited; the screen's own start has already begun playback, so no
		// play action is sent here.
		assertTrue(audio.isPlaying());
		assertEquals("Tone 1", audio.getCurrentItem().getTitle());
	}
}
