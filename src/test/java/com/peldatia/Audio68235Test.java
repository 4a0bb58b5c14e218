package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio68235's jobs; its playlist is expanded from a playlist file by its playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68235Test extends ScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68235.class;
	}

	@Test
	public void theFirstStartExpandsAndSavesTheNextLoads() {
		assertEquals(PlaylistStatus.SAVED, Audio68235_PlaylistManager.readStatus(activity));
		Host.broadcasts();
		new Host().open(Audio68235.class);
		String sent = Host.broadcasts().toString();
		assertTrue(sent, sent.contains("PLAYLIST_LOADED") && !sent.contains("PLAYLIST_EXPANDED"));
	}

	@Test
	public void aFreshStartPlaysTheFirstTrackOfAStoppedService() {
		assertTrue(audio.isPlaying());
		assertEquals("Tone 1", audio.getCurrentItem().getTitle());
	}

	@Test
	public void anExpansionThatFailsHidesTheSpinner() {
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Audio68235_PlaylistManager.setCurrentPlaylist(null);
		host.settle();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio68235_PlaylistManager.readStatus(activity));
		assertNull(((MenuItem)ReflectionHelpers.getField(activity, "refreshMenuItem")).getActionView());
	}

	@Test
	public void aLookUpWithoutItsTrackShowsTheFailure() {
		((Audio68235)activity).pendingItem = null;
		activity.showDialog(3);
		host.settle();
		assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshExpandsAgainWithTheSpinnerUntilExpanded() {
		shadowOf(activity).clickMenuItem(R.id.refresh);
		MenuItem refresh = ReflectionHelpers.getField(activity, "refreshMenuItem");
		assertNotNull(refresh.getActionView());
		host.settle();
		assertNull(refresh.getActionView());
		assertEquals(PlaylistStatus.SAVED, Audio68235_PlaylistManager.readStatus(activity));
	}
}
