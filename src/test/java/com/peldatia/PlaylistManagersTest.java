/*
 * Drives each screen's playlist manager service with LOAD, EXPAND, SAVE and CANCEL intents through
 * Host.start, then checks the broadcasts and the status read back through the manager's static
 * methods. Managers name those static methods differently, so Host.staticMethod tries each name in
 * turn. Each loop pass builds a new Host, which sets up the shadow media and storage again, and
 * Host.broadcasts() discards what earlier steps sent.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Each playlist manager's jobs, through its intents, its broadcasts and its stored status.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

	/**
	 * Every listed screen needs a class named com.peldatia.Audio<screen>_PlaylistManager, or
	 * manager() throws ClassNotFoundException.
	 */
	private static final String[] SCREENS = {"68053", "68117", "68226", "68228", "68229", "68230", "68231", "68232", "68233", "68234", "68235"};
	private static final String EXTRA = "com.peldatia.PlaylistManager.extra.";

	private Class<? extends Service> manager(String screen) throws Exception {
		return Class.forName("com.peldatia.Audio" + screen + "_PlaylistManager").asSubclass(Service.class);
	}

	private Intent intent(String screen, String action, String filename) {
		Intent intent = new Intent("com.peldatia.Audio" + screen + ".PlaylistManager.action." + action);
		intent.putExtra(EXTRA + "FILENAME", filename);
		return intent;
	}

	private Intent expand(String screen, String filename) {
		// Audio68229 has no arrays of its own; it pairs with Audio68228.
		return expand(screen, "68229".equals(screen) ? "68228" : screen, filename);
	}

	private Intent expand(String screen, String arrays, String filename) {
		Intent intent = intent(screen, "EXPAND", filename);
		for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
			// Derives the array name from the extra's key: TRACK_TYPES lowercases to track_types,
			// loses its track_ prefix and gives Audio68226_track_types; FILES gives
			// Audio68226_track_files.
			String name = "Audio" + arrays + "_track_" + array.toLowerCase().replace("track_", "");
			intent.putExtra(EXTRA + array + "_RES_ID", Host.application().getResources().getIdentifier(name, "array", "com.peldatia"));
		}
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	private static Intent only(List<Intent> sent, String suffix) {
		Intent found = null;
		for (Intent intent : sent) {
			if (intent.getAction().endsWith(suffix)) {
				found = intent;
			}
		}
		assertNotNull("no " + suffix + " in " + sent, found);
		return found;
	}

	private static List<String> statuses(List<Intent> sent) {
		List<String> statuses = new java.util.ArrayList<String>();
		for (Intent intent : sent) {
			// Every broadcast adds an entry, null when it carries no status, so the list is as
			// long as the broadcast list.
			statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
		}
		return statuses;
	}

	private Playlist base(String screen) {
		// A playlist with no tracks over the screen's folder; after EXPAND the manager's current
		// playlist holds four tracks.
		return new PlaylistExpander(Host.application()).setPath("Audio" + screen + "/playlist_487280_408968_" + screen).build();
	}

	@Test
	public void loadExpandSaveAndLoadAgain() throws Exception {
		for (String screen : SCREENS) {
			Class<? extends Service> type = manager(screen);
			Method status = Host.staticMethod(type, ContextWrapper.class, "readStatus", "getStatus");
			Method current = Host.staticMethod(type, null, "getCurrentPlaylist", "getPlaylist");
			Method setCurrent = Host.staticMethod(type, Playlist.class, "setCurrentPlaylist", "setPlaylist");
			String file = "Audio" + screen + "_test.json";
			Host host = new Host();
			Host.broadcasts();

			host.start(type, intent(screen, "LOAD", file));
			// With no file saved yet, LOAD reports NOT_FOUND both in the broadcast and in the
			// stored status.
			assertEquals(screen, "NOT_FOUND", only(Host.broadcasts(), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
			assertEquals(PlaylistStatus.NOT_FOUND, status.invoke(null, Host.application()));

			setCurrent.invoke(null, base(screen));
			host.start(type, expand(screen, file));
			List<Intent> sent = Host.broadcasts();
			only(sent, "PLAYLIST_EXPANDED");
			only(sent, "PLAYLIST_SAVED");
			assertEquals(screen, PlaylistStatus.SAVED, status.invoke(null, Host.application()));
			Playlist expanded = (Playlist)current.invoke(null);
			assertEquals(4, expanded.size());
			// For every screen's arrays, index 3 must be a live stream and index 2 must be Tone 3.
			assertTrue(expanded.getItem(3).getPlayerType().isLiveStream());
			assertEquals("Tone 3", expanded.getItem(2).getTitle());

			setCurrent.invoke(null, (Playlist)null);
			host.start(type, intent(screen, "LOAD", file));
			only(Host.broadcasts(), "PLAYLIST_LOADED");
			// A file that was just loaded counts as FRESH, not SAVED.
			assertEquals(PlaylistStatus.FRESH, status.invoke(null, Host.application()));
			assertTrue(screen, expanded.matches((Playlist)current.invoke(null)));

			host.start(type, intent(screen, "SAVE", "Audio" + screen + "_copy.json"));
			only(Host.broadcasts(), "PLAYLIST_SAVED");
			assertTrue(Host.application().getFileStreamPath("Audio" + screen + "_copy.json").exists());

			// Sleeping 5 ms makes the file older than the 1 ms MAX_AGE_MILLISECS set below, so
			// this LOAD must answer STALE.
			Thread.sleep(5);
			Intent stale = intent(screen, "LOAD", file);
			stale.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L);
			host.start(type, stale);
			assertEquals(screen, "STALE", only(Host.broadcasts(), "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		}
	}

	@Test
	public void aManagerExpandsAPlaylistFileWhereNoScreenRan() throws Exception {
		Class<? extends Service> type = manager("68229");
		String folder = "Audio68053/playlist_487280_408968_68053";
		// The 68229 manager gets the Audio68053 folder and arrays with an empty track list, so
		// every track it expands comes from that folder's playlist file.
		Host.staticMethod(type, Playlist.class, "setCurrentPlaylist", "setPlaylist").invoke(null, new Playlist(folder, "Tones", List.of()));
		Host.broadcasts();
		new Host().start(type, expand("68229", "68053", "Audio68229_m3u.json"));
		only(Host.broadcasts(), "PLAYLIST_EXPANDED");
		Playlist expanded = (Playlist)Host.staticMethod(type, null, "getCurrentPlaylist", "getPlaylist").invoke(null);
		assertEquals("Tone 3", expanded.getItem(2).getTitle());
		assertEquals("http://127.0.0.1:18000/stream", expanded.getItem(3).getUri());
	}

	@Test
	public void cancelEndsTheStepsThatFollowCancelled() throws Exception {
		for (String screen : SCREENS) {
			Class<? extends Service> type = manager(screen);
			Method status = Host.staticMethod(type, ContextWrapper.class, "readStatus", "getStatus");
			Method setCurrent = Host.staticMethod(type, Playlist.class, "setCurrentPlaylist", "setPlaylist");
			Host host = new Host();
			// CANCEL is sent first, with no file name; the expand and the load that follow must
			// both end cancelled.
			host.start(type, intent(screen, "CANCEL", null));
			Host.broadcasts();

			setCurrent.invoke(null, base(screen));
			host.start(type, expand(screen, "Audio" + screen + "_cancelled.json"));
			// Exactly one broadcast is expected, carrying CANCELLED_EXPANDING, with no expanded or
			// saved one.
			assertEquals(screen, List.of("CANCELLED_EXPANDING"), statuses(Host.broadcasts()));
			assertEquals(screen, PlaylistStatus.CANCELLED_EXPANDING, status.invoke(null, Host.application()));

			host.start(type, intent(screen, "LOAD", "Audio" + screen + "_cancelled.json"));
			assertEquals(screen, "CANCELLED_LOADING", only(Host.broadcasts(), "ERROR").getStringExtra(EXTRA + "STATUS"));
			assertEquals(PlaylistStatus.CANCELLED_LOADING, status.invoke(null, Host.application()));
			// The cancelled expansion never wrote its file.
			assertFalse(Host.application().getFileStreamPath("Audio" + screen + "_cancelled.json").exists());
		}
	}

	@Test
	public void expandingWithoutAPlaylistFailsAndIsNotSaving() throws Exception {
		for (String screen : SCREENS) {
			Class<? extends Service> type = manager(screen);
			Host.staticMethod(type, Playlist.class, "setCurrentPlaylist", "setPlaylist").invoke(null, (Playlist)null);
			new Host().start(type, expand(screen, "Audio" + screen + "_none.json"));
			assertEquals(screen, "ERROR_EXPANDING", only(Host.broadcasts(), "ERROR").getStringExtra(EXTRA + "STATUS"));
			// A failed expansion must also leave the manager's saving-or-expanding flag cleared.
			assertEquals(Boolean.FALSE, Host.staticMethod(type, ContextWrapper.class, "isSavingOrExpanding", "isSaving").invoke(null, Host.application()));
		}
	}
}
