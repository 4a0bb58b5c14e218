/*
 * Runs the expandable-screen job set against Audio68053, plus a test that shared playback survives
 * visits to other screens.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Audio68053's jobs; its playlist is expanded from a playlist file by its playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68053Test extends ExpandableScreenJobs {

	@Override
	Class<? extends Activity> screen() {
		return Audio68053.class;
	}

	@Test
	public void anotherScreenKeepsItsOwnPlaylistWhileThisOnePlays() {
		// Playing row 1 makes this screen's playlist the one audio holds.
		playRow(1);
		Playlist playing = audio.getPlaylist();
		for (Class<? extends Activity> other : List.of(Audio68117.class, Audio68234.class)) {
			Activity screen = host.open(other).get();
			Playlist own = audioPlaylist(screen);
			// Each other screen must have a playlist of its own, not this one.
			assertNotEquals(playing.getId(), own.getId());
			int row = own.getCurrentIndex();
			// Next on another screen moves only that screen's index; the track playing stays "Tone
			// 2".
			screen.findViewById(R.id.next).performClick();
			host.settle();
			assertEquals(row + 1, own.getCurrentIndex());
			assertEquals("Tone 2", audio.getCurrentItem().getTitle());
		}
		// Reopening this screen must hand back the very playlist audio holds, still at row 1, not
		// a fresh copy.
		Playlist again = audioPlaylist(host.open(screen()).get());
		assertSame(audio.getPlaylist(), again);
		assertEquals(1, again.getCurrentIndex());
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());
	}
}
