/*
 * Checks the Playlist rules that playback rests on: how moveToNext and moveToPrevious act under
 * each RepeatMode and skip reason, the shuffle order, and what a PlaylistFile saves and loads
 * back. plain() builds the four-track Audio68226 playlist, starting at index 0.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the playlist model that the players and the managers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

	private Playlist plain(RepeatMode repeatMode) {
		return new PlaylistExpander(Host.application()).setPath("Audio68226/playlist_487280_408968_68226")
			.setResources(Host.application(), R.array.Audio68226_track_files, R.array.Audio68226_track_titles,
						  R.array.Audio68226_track_descriptions, R.array.Audio68226_track_types)
			.setRepeatMode(repeatMode).build();
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist off = plain(RepeatMode.OFF);
		off.setCurrentIndex(2);
		// With repeat OFF, a manual skip from 2 reaches 3, the last; a completed track at 3
		// returns false and stays put, and previous from 0 returns false.
		assertTrue(off.moveToNext(SkipReason.MANUAL));
		assertEquals(3, off.getCurrentIndex());
		assertFalse(off.moveToNext(SkipReason.COMPLETED));
		assertEquals(3, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.moveToPrevious());

		Playlist one = plain(RepeatMode.ONE_TRACK);
		// ONE_TRACK keeps index 0 when a track completes, yet a manual skip still moves to 1.
		assertTrue(one.moveToNext(SkipReason.COMPLETED));
		assertEquals(0, one.getCurrentIndex());
		assertTrue(one.moveToNext(SkipReason.MANUAL));
		assertEquals(1, one.getCurrentIndex());

		Playlist all = plain(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps both ways: previous from 0 goes to 3, and completion at 3 goes to 0.
		assertTrue(all.moveToPrevious());
		assertEquals(3, all.getCurrentIndex());
		assertTrue(all.moveToNext(SkipReason.COMPLETED));
		assertEquals(0, all.getCurrentIndex());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceStartingFromTheCurrentOne() {
		Playlist playlist = plain(RepeatMode.OFF);
		playlist.setCurrentIndex(1);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.shuffle();
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(playlist.getCurrentIndex());
		while (playlist.moveToNext(SkipReason.MANUAL)) {
			// add returns false on a repeat, so every move in shuffle order must reach a track not
			// yet seen, and all four, counting the starting index 1, are visited before moveToNext
			// returns false.
			assertTrue(seen.add(playlist.getCurrentIndex()));
		}
		assertEquals(4, seen.size());
		// Switching back to SEQUENTIAL restores plain order: next from 0 is 1.
		playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		playlist.setCurrentIndex(0);
		playlist.moveToNext(SkipReason.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void aLoadedPlaylistSwitchedIntoShufflePlaysInAShuffledOrder() throws Exception {
		String[] files = new String[12];
		for (int i = 0; i < files.length; i++) {
			files[i] = "track" + i + ".ogg";
		}
		new PlaylistFile(new PlaylistExpander(Host.application()).addTracks(files, files, files, new String[0]).build())
			.save(Host.application(), "shuffled.json");
		PlaylistFile file = new PlaylistFile();
		file.load(Host.application(), "shuffled.json");
		Playlist loaded = file.getPlaylist(Host.application());
		// shuffle() is never called here, so switching the mode alone must give the loaded
		// playlist a shuffled order.
		loaded.setPlaylistMode(PlaylistMode.SHUFFLE);
		int moves = 0;
		// Counts the moves that keep sequential order; eleven of them would mean all twelve tracks
		// came in order.
		while (loaded.moveToNext(SkipReason.MANUAL) && (loaded.getCurrentIndex() == moves + 1)) {
			moves++;
		}
		assertTrue(moves < files.length - 1);
	}

	@Test
	public void onlyAPlaylistFileEntryMakesAPlaylistExpandable() {
		assertTrue(Playlist.isExpandable(Host.application(), R.array.Audio68053_track_types, R.array.Audio68053_track_files));
		assertFalse(Playlist.isExpandable(Host.application(), R.array.Audio68226_track_types, R.array.Audio68226_track_files));
	}

	@Test
	public void aSavedPlaylistReadsBackWhole() throws Exception {
		Playlist playlist = new PlaylistExpander(Host.application(), "Audio68053/playlist_487280_408968_68053", "Tones").setDescription("Three tones")
			.addTracks(new String[] {"http://127.0.0.1/a.ogg", "more.m3u"}, new String[] {"A", "B"}, new String[] {"a", "b"},
					   new String[] {"url", "playlist"})
			.withCurrentIndex(1).withPosition(500).build();
		new PlaylistFile(playlist).save(Host.application(), "whole.json");
		PlaylistFile file = new PlaylistFile();
		file.load(Host.application(), "whole.json");
		Playlist read = file.getPlaylist(Host.application());
		assertTrue(read.matches(playlist));
		assertEquals("Tones", read.getName());
		assertEquals("Three tones", read.getDescription());
		assertEquals(PlayerType.URL, read.getItem(0).getPlayerType());
		// Item 1 went in as more.m3u with type playlist and is expected to read back as
		// track3.ogg.
		assertEquals("track3.ogg", read.getItem(1).getUri());
		assertEquals(1, read.getCurrentIndex());
		assertEquals(500, read.getPosition());
		// lastModified must be within a minute of now, as set by the save just made.
		assertTrue(Math.abs(System.currentTimeMillis() - file.lastModified) < 60000);
	}

	@Test
	public void anAudioItemTravelsThroughAParcel() {
		AudioItem item = new AudioItem("track1.ogg", "Tone 1", "First", PlayerType.STREAM, "Artist", "Album", "2011");
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinds the parcel to its start, since writing left the position at the end, where
		// reading would find nothing.
		parcel.setDataPosition(0);
		AudioItem read = AudioItem.CREATOR.createFromParcel(parcel);
		assertTrue(AudioItem.isSameItem(item, read));
		assertEquals("Album", read.getAlbum());
		assertTrue(read.getPlayerType().isLiveStream());
	}
}
