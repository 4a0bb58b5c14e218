package com.peldatia;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio68053's jobs; its playlist is expanded from a playlist file by its playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68053Test extends ExpandableScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68053.class;
	}
}
