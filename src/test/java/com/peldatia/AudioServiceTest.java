/*
 * Feeds AudioService its playback intents through Host.start, with a track index and a player type
 * of 0 as extras, and reads the results from the bound service and from the broadcasts sent since
 * the last Host.broadcasts() call. The tones playlist holds the four Audio68226 tracks, each of
 * which Host makes last 1500 milliseconds, so waiting that long plus 100 runs a track to its end.
 */
package com.peldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioService through its intents and its binder, as a screen drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	private final Host host = new Host();
	private final AudioService audio = host.bind(AudioService.class);

	private Playlist tones(RepeatMode repeatMode) {
		return new PlaylistExpander(Host.application()).setPath("Audio68226/playlist_487280_408968_68226")
			.setResources(Host.application(), R.array.Audio68226_track_files, R.array.Audio68226_track_titles,
						  R.array.Audio68226_track_descriptions, R.array.Audio68226_track_types)
			.setRepeatMode(repeatMode).build();
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action);
		intent.putExtra("com.peldatia.extra.TRACK_INDEX", index);
		intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
		host.start(AudioService.class, intent);
	}

	private static List<String> extras(List<Intent> sent, String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent intent : sent) {
			if (action.equals(intent.getAction())) {
				// An intent without extras yields null, while a missing key yields the string
				// "null", so passing a key that is never set, such as "x", just counts the
				// broadcasts.
				values.add((intent.getExtras() == null) ? null : String.valueOf(intent.getExtras().get(extra)));
			}
		}
		return values;
	}

	@Test
	public void playPausePlayAgainSeekSkipAndStop() {
		audio.setPlaylist(tones(RepeatMode.OFF));
		// Clears setPlaylist's broadcasts so the checks below see only what playing sent.
		Host.broadcasts();
		send(audio.getPlayAction(), 1);
		List<Intent> sent = Host.broadcasts();
		assertEquals("[Preparing, Playing]", extras(sent, "com.peldatia.broadcast.STATE_CHANGED", "com.peldatia.extra.STATE").toString());
		assertEquals("[Tone 2]", extras(sent, "com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED", "com.peldatia.extra.NOW_PLAYING_TEXT").toString());
		assertEquals(1, extras(sent, "com.peldatia.broadcast.TRACK_CHANGED", "x").size());
		assertTrue(audio.isPlaying());
		assertEquals(Host.TONE_MILLISECONDS, audio.getDuration());

		send(audio.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, audio.getPlaybackState());
		Host.broadcasts();
		send(audio.getPlayAction(), 1);
		assertEquals("[Playing]", extras(Host.broadcasts(), "com.peldatia.broadcast.STATE_CHANGED", "com.peldatia.extra.STATE").toString());

		audio.seekTo(700);
		// Advances the main looper by one millisecond so the position broadcast is delivered
		// before it is read.
		Host.wait(1);
		assertEquals("[700]", extras(Host.broadcasts(), "com.peldatia.broadcast.POSITION_CHANGED", "com.peldatia.extra.SEEK_POSITION").toString());
		assertTrue(audio.getCurrentPosition() >= 700);

		send(audio.getNextAction(), -1);
		assertEquals("Tone 3", audio.getNowPlayingText());
		send(audio.getPreviousAction(), -1);
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());

		send(audio.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
		assertEquals("", audio.getNowPlayingText());
		assertFalse(audio.hasCurrentTrack());
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() {
		audio.setPlaylist(tones(RepeatMode.OFF));
		// Index 3 is the last of the four tones, so with repeat OFF its end stops playback instead
		// of moving on.
		send(audio.getPlayAction(), 3);
		Host.wait(Host.TONE_MILLISECONDS + 100);
		assertEquals(PlaybackState.Stopped, audio.getPlaybackState());

		audio.setRepeatMode(RepeatMode.ONE_TRACK);
		send(audio.getPlayAction(), 3);
		Host.wait(Host.TONE_MILLISECONDS + 100);
		assertTrue(audio.isPlaying());
		// ONE_TRACK replays index 3; ALL_TRACKS, set while it plays, then wraps from 3 to index 0,
		// Tone 1; OFF lets Tone 1's end move on to Tone 2, since Tone 1 isn't the last track.
		assertEquals(3, audio.getPlaylist().getCurrentIndex());

		audio.setRepeatMode(RepeatMode.ALL_TRACKS);
		Host.wait(Host.TONE_MILLISECONDS + 100);
		assertTrue(audio.isPlaying());
		assertEquals("Tone 1", audio.getCurrentItem().getTitle());

		audio.setRepeatMode(RepeatMode.OFF);
		Host.wait(Host.TONE_MILLISECONDS + 100);
		assertEquals("Tone 2", audio.getCurrentItem().getTitle());
	}

	@Test
	public void aTrackThatCantBeReadBroadcastsAnError() {
		audio.setPlaylist(new PlaylistExpander(Host.application(), "Audio68226/playlist_487280_408968_68226", "Missing")
			.addTracks(new String[] {"missing.ogg"}, new String[] {"Missing"}, new String[] {""}, new String[] {"asset"}).build());
		Host.broadcasts();
		send(audio.getPlayAction(), 0);
		List<Intent> sent = Host.broadcasts();
		assertEquals(1, extras(sent, "com.peldatia.broadcast.ERROR", "com.peldatia.extra.ERROR_MESSAGE").size());
		// The error message must be on the very last broadcast, after any state changes.
		assertNotNull(sent.get(sent.size() - 1).getStringExtra("com.peldatia.extra.ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
	}
}
