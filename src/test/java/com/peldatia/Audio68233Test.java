/*
 * Runs the PlainScreenJobs tests against the Audio68233 screen, which screen() names for the
 * shared jobs to open.
 */
package com.peldatia;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68233's jobs; its playlist is built at once from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68233Test extends PlainScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68233.class;
	}
}
