/*
 * One MediaPlayer, made on first use and reused through reset until onDestroy releases it, plays
 * whichever item the Playlist currently points at. Commands arrive as start intents, while screens
 * bind to read state and to set the playlist. playCurrentItem loads a track, and prepareAsync ends
 * in onPrepared, which starts it. Every change of state, text, track, position or error goes out
 * as a broadcast, and the state is also copied into the playlist.
 */
package com.peldatia;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist that a screen hands it, bound through LocalBinder and driven by the PLAY,
 * PAUSE, STOP, NEXT and PREVIOUS intents: a bundled asset through its file descriptor, with the
 * playlist's folder before its name; a file; a URL, streamed. When a track ends it moves on as the
 * playlist's repeat and playlist modes say. Each change goes out as a broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String ACTION_PLAY = "com.peldatia.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.peldatia.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.peldatia.audio.action.STOP";
	public static final String ACTION_NEXT = "com.peldatia.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.peldatia.audio.action.PREVIOUS";
	public static final String BROADCAST_STATE_CHANGED = "com.peldatia.broadcast.STATE_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.peldatia.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.peldatia.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = "com.peldatia.broadcast.ERROR";
	public static final String EXTRA_TRACK_INDEX = "com.peldatia.extra.TRACK_INDEX";
	public static final String EXTRA_STATE = "com.peldatia.extra.STATE";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.peldatia.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_SEEK_POSITION = "com.peldatia.extra.SEEK_POSITION";
	public static final String EXTRA_ERROR_MESSAGE = "com.peldatia.extra.ERROR_MESSAGE";

	private final LocalBinder binder = new LocalBinder(this);
	/**
	 * Null until the first playCurrentItem, and never null while the state is Playing or Paused,
	 * which is why the getters guarded by isPrepared may use it.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * Null while stopped; set before preparing, so it names the track even during Preparing.
	 */
	private AudioItem currentItem;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private String nowPlayingText = "";
	/**
	 * Only stored for screens to read; nothing in this class acts on it.
	 */
	private boolean autoPlayPending;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing.
		String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// The index is -1 when the extra is missing; play moves the playlist only if hasIndex
			// accepts the index, and otherwise plays the current item.
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		}
		else if (ACTION_PAUSE.equals(action)) {
			pause();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_NEXT.equals(action)) {
			// Nothing plays when moveToNext reports that there is no next track.
			if ((playlist != null) && playlist.moveToNext(SkipReason.MANUAL)) {
				playCurrentItem();
			}
		}
		else if (ACTION_PREVIOUS.equals(action)) {
			if ((playlist != null) && playlist.moveToPrevious()) {
				playCurrentItem();
			}
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// player is nulled after release so that no later call reaches a released instance.
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return playbackState == PlaybackState.Stopped;
	}

	/** Whether the player holds a prepared track: playing or paused. */
	public boolean isPrepared() {
		// Preparing does not count, because the player has no position or duration to give until
		// onPrepared.
		return isPlaying() || isPaused();
	}

	/** Whether the current track comes over the network. */
	public boolean isStreaming() {
		return (currentItem != null)
			   && ((currentItem.getPlayerType() == PlayerType.URL) || currentItem.getPlayerType().isLiveStream());
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The position in the current track in milliseconds, 0 when none is prepared. */
	public int getCurrentPosition() {
		return isPrepared() ? player.getCurrentPosition() : 0;
	}

	/** The length of the current track in milliseconds, 0 when none is prepared. */
	public int getDuration() {
		return isPrepared() ? player.getDuration() : 0;
	}

	/**
	 * Whether a screen that opens on this playlist is asked to start playing it.
	 */
	public boolean isAutoPlayPending() {
		return autoPlayPending;
	}

	/**
	 * Whether the app's settings ask a screen to start playing its playlist when it opens.
	 */
	public boolean isAutoPlayEnabled() {
		// Defaults to false when the AUTO_PLAY key was never written.
		return getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE).getBoolean("AUTO_PLAY", false);
	}

	public void setAutoPlay(boolean autoPlay) {
		autoPlayPending = autoPlay;
	}

	public RepeatMode getRepeatMode() {
		// Without a playlist, OFF and SEQUENTIAL are reported and setRepeatMode is ignored.
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			// The broadcast carries the position as asked for, not where the player lands after
			// the seek.
			player.seekTo(position);
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			sendBroadcast(intent);
		}
	}

	/**
	 * Stops a track that the playlist handed in since no longer has as its current one.
	 */
	public void notifyPlaylistChanged() {
		// Stops when the playlist was removed or its current item is no longer the track being
		// played; with nothing playing it does nothing.
		if ((currentItem != null) && ((playlist == null) || !AudioItem.isSameItem(currentItem, playlist.getCurrentItem()))) {
			stop();
		}
	}

	/**
	 * Plays the playlist's track at the index, or resumes the paused one when it is that track.
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (playlist.hasIndex(index)) {
			playlist.setCurrentIndex(index);
		}
		// Resuming needs both a paused player and the same track; in any other case, including a
		// paused different track, the track is loaded afresh.
		if (isPaused() && AudioItem.isSameItem(currentItem, playlist.getCurrentItem())) {
			player.start();
			setPlaybackState(PlaybackState.Playing);
		}
		else {
			playCurrentItem();
		}
	}

	private void pause() {
		if (isPlaying()) {
			player.pause();
			setPlaybackState(PlaybackState.Paused);
		}
	}

	private void stop() {
		if (player != null) {
			// reset keeps the player for reuse; the track and text are then cleared and a Stopped
			// broadcast goes out.
			player.reset();
		}
		currentItem = null;
		setPlaybackState(PlaybackState.Stopped);
		setNowPlayingText("");
	}

	private void playCurrentItem() {
		AudioItem item = playlist.getCurrentItem();
		// A playlist with no current item stops playback instead.
		if (item == null) {
			stop();
			return;
		}
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		// Returns the player to its idle state, which setDataSource needs, and drops any track in
		// progress.
		player.reset();
		currentItem = item;
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// With folder "music" and URI "a.mp3" the asset opened is "music/a.mp3"; a null or
				// empty folder leaves the URI as it is.
				String name = ((folder != null) && (folder.length() > 0)) ? folder + '/' + item.getUri() : item.getUri();
				AssetFileDescriptor afd = getAssets().openFd(name);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The player already holds the descriptor, so the asset file can be closed.
				afd.close();
			}
			else {
				player.setDataSource(item.getUri());
			}
			// Broadcasts go out as state, then text, then TRACK_CHANGED; onPrepared later switches
			// the state to Playing.
			setPlaybackState(PlaybackState.Preparing);
			String title = item.getTitle();
			// An empty or null title falls back to the URI as the shown text.
			setNowPlayingText(((title != null) && (title.length() > 0)) ? title : item.getUri());
			sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
			// Returns at once; onPrepared or onError follows through the listeners set above.
			player.prepareAsync();
		}
		catch (IOException e) {
			// fail stops and clears the track, so the state ends as Stopped.
			fail(e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setPlaybackState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// COMPLETED lets the playlist apply its repeat and playlist modes; when it reports no next
		// track, playback stops.
		if ((playlist != null) && playlist.moveToNext(SkipReason.COMPLETED)) {
			playCurrentItem();
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Playback error " + what + " (" + extra + ")");
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void fail(String message) {
		// Stopping first means receivers get the Stopped state before the ERROR broadcast.
		stop();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(intent);
	}

	private void setPlaybackState(PlaybackState state) {
		playbackState = state;
		if (playlist != null) {
			// The playlist keeps its own copy of the state, read by whoever holds the same
			// Playlist object.
			playlist.setState(state);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		// The state travels as its enum name string.
		intent.putExtra(EXTRA_STATE, state.name());
		sendBroadcast(intent);
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
		sendBroadcast(intent);
	}
}
