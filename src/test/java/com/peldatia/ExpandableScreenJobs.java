/*
 * Holds the tests shared by every screen that has a playlist manager; each subclass names its
 * screen through screen(), and the activity, host and helpers come from ScreenJobs. The refresh
 * tests read the private refreshMenuItem field, whose action view is the spinner shown while an
 * expansion runs.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of a screen whose playlist is expanded from a playlist file by its playlist manager.
 */
abstract class ExpandableScreenJobs extends ScreenJobs {

	private MenuItem refreshItem() {
		return ReflectionHelpers.getField(activity, "refreshMenuItem");
	}

	@Test
	public void theFirstStartExpandsAndSavesTheNextLoads() throws Exception {
		assertEquals(PlaylistStatus.SAVED, status());
		Host.broadcasts();
		new Host().open(screen());
		// A second Host and screen must load the saved playlist instead of expanding it again.
		String sent = Host.broadcasts().toString();
		assertTrue(sent, sent.contains("PLAYLIST_LOADED") && !sent.contains("PLAYLIST_EXPANDED"));
	}

	@Test
	public void refreshExpandsAgainWithTheSpinnerUntilExpanded() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertNotNull(refreshItem().getActionView());
		host.settle();
		assertNull(refreshItem().getActionView());
		assertEquals(PlaylistStatus.SAVED, status());
	}

	@Test
	public void anExpansionThatFailsHidesTheSpinner() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// Clearing the manager's current playlist after the click but before settle makes the
		// pending expansion fail.
		managerMethod(Playlist.class, "setCurrentPlaylist", "setPlaylist").invoke(null, (Playlist)null);
		host.settle();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		assertNull(refreshItem().getActionView());
	}

	@Test
	public void aLookUpWithoutItsTrackShowsTheFailure() {
		ReflectionHelpers.setField(activity, "pendingItem", null);
		activity.showDialog(3);
		host.settle();
		assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreationWhileATrackIsLookedUpShowsTheTrack() {
		// A no-op executor keeps every AsyncTask from running, so the look-up is still pending
		// when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(lookUp -> { });
		context(6, 0);
		controller.recreate();
		Activity again = controller.get();
		// Android restores the look-up's dialog before the manager has loaded the playlist again.
		again.showDialog(3);
		// Settling lets the manager load the playlist again, after which dialog 2 must show the
		// first track.
		host.settle();
		assertEquals("Tone 1", dialogText(shadowOf(again).getDialogById(2), R.id.title_text));
	}
}
