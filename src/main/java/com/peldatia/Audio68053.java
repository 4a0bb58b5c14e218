/*
 * Activity that shows a playlist of audio tracks as a list with play, pause, previous and next
 * controls, a seek bar, and shuffle and repeat indicators. It binds to AudioService for playback
 * and to AudioCacheService for downloaded copies. Loading, expanding and saving the playlist are
 * handed to the Audio68053_PlaylistManager service, whose results come back as broadcasts to
 * receivers registered in onStart and unregistered in onStop. The receivers read and change this
 * activity's playlist, audioService and view fields directly. Shuffle and repeat modes persist in
 * an app-wide shared-preferences file, and scroll position persists in the activity's own
 * preferences.
 */
package com.peldatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio68053 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sEnabled = true;
	/**
	 * Decides in onCreate whether the action bar's home button acts as "up" for this list screen.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	/**
	 * Bound to the thread that creates the activity. onPrepareDialog uses it to post follow-up
	 * work when a track-info fetch cannot start.
	 */
	private final Handler handler = new Handler();

	private Audio68053$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio68053$SetRingtoneReceiver setRingtoneReceiver;
	private Audio68053$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Package-visible so the receivers can move it. onStop sets it to null, and updateSeekBar or
	 * resetSeekBar look it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Holds the last text given to setTrackTitle, even when no title view exists. It is saved
	 * across re-creation and compared with the no-track string by the receivers.
	 */
	String statusText;

	/**
	 * One Toast is created lazily and reused, so each showToast call replaces the text of the
	 * previous message.
	 */
	private Toast toast = null;

	/**
	 * -1 means no theme has been chosen yet. onCreate fills it in from ThemeHelper.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state saved by onSaveInstanceState and onRestoreInstanceState. onResume applies
	 * it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indices. goto_current_track subtracts it to go
	 * the other way.
	 */
	private int listOffset;

	/**
	 * The refresh menu item exists only when refreshPending was true at menu creation.
	 * progressPending remembers a spinner request made before the menu existed, and
	 * onCreateOptionsMenu replays it.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean refreshPending;

	private View trackInfoView;
	/**
	 * These track-info values are kept as fields so the track-info dialog can be rebuilt after
	 * re-creation. All of them round-trip through onSaveInstanceState and onCreate.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The item whose info is being fetched. It is saved in the instance state, so a re-created
	 * screen can fetch again.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task. onDestroy cancels it, and onPrepareDialog replaces it.
	 */
	AsyncLoadTask pendingTask;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask itemTask;

	AsyncLoadTask backgroundTask;

	/**
	 * Stops onStart from binding the playback service twice. onStop clears it together with
	 * serviceBound after unbinding.
	 */
	private boolean serviceBindRequested = false;
	boolean serviceBound = false;

	AudioCacheService audioCacheService;
	AudioService audioService;

	private boolean playlistExpandable;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	boolean cacheBound;

	boolean blinkVisible = false;

	/**
	 * When true, the next refreshList call with a bound service compares playlists and may start
	 * track 0, then clears the flag. onCreate resets it to false.
	 */
	boolean needsSync;

	Playlist playlist;

	/**
	 * The display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * The same connection instance must be passed to bindService and unbindService, so it is
	 * created once per activity.
	 */
	private ServiceConnection playbackConnection = new PlaybackServiceConnectionA(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionA(this);

	/**
	 * Runs BlinkRunnableA. stopProgressTicker starts it for paused playback, and
	 * startProgressTicker stops it and shows the time again.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnableA(this));

	/**
	 * Posted by updateSeekBar one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressRunnableA(this);

	// **********************************************************************

	private String describeItem(AudioItem item) {

		// Builds the "listening to" text: the title, then the artist, album and year that are
		// present in parentheses, then the URI. For example, title "Song", no artist, album "A"
		// and year "1999" give "Song (A, 1999) " followed by the URI. Without a title only the URI
		// is used. A null item gives an empty string.
		String result = "";

		if (item != null) {

			String title = item.getTitle();

			if ((title != null) && (title.length() > 0)) {

				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean gotArtist = (artist != null) && (artist.length() > 0);
				boolean gotAlbum = (album != null) && (album.length() > 0);
				boolean gotYear = (year != null) && (year.length() > 0);
				String moreInfo = "";

				if (gotArtist || gotAlbum || gotYear) {

					moreInfo = " (";

					if (gotArtist) {

						moreInfo += artist;

						if (gotAlbum) {
							moreInfo += ", " + album;
						}

						if (gotYear) {
							moreInfo += ", " + year;
						}
					}
					else if (gotAlbum) {
						moreInfo += album;

						if (gotYear) {
							moreInfo += ", " + year;
						}
					}
					else if (gotYear) {
						moreInfo += year;
					}

					moreInfo += ")";
				}

				result = title + moreInfo;

				// The URI is appended only when the item asks to share it. For example, "Song"
				// becomes "Song " followed by the URI.
				if (item.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
			else {
				String uri = item.getUri();

				if ((uri != null) && (uri.length() > 0)) {
					result = item.getUri();
				}
			}
		}

		// A non-empty result is wrapped in the listening_to format string. An empty result stays
		// empty, so callers can substitute their own default text.
		return (result.length() > 0) ? getString(R.string.listening_to, result) : result;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index has an item,
	 * the item is not a live stream, and, for ringtones only, that telephony is present. The first
	 * failed check shows a long toast. Otherwise SetRingtoneService is started with the item,
	 * folder and type, and its outcome arrives as a broadcast for SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {

		String state = Environment.getExternalStorageState();
		boolean isStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);

		if (isStorageAvailable) {

			if (playlist != null) {

				// The hasIndex guard keeps an out-of-range menu index from reaching getItem.
				AudioItem item = playlist.hasIndex(index) ? playlist.getItem(index) : null;

				if (item != null) {

					// Can't set ringtone for live streams

					PlayerType playerType = item.getPlayerType();

					if (playerType.isLiveStream()) {
						Toast.makeText(this,
									   getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
									   Toast.LENGTH_LONG)
									   .show();
					}
					else if (!isTelephonyAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {

			// No external storage

			Toast.makeText(this,
						   getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
						   Toast.LENGTH_LONG)
						   .show();
		}
	}

	private void loadPlaylist(long cacheValidityMs) {

		// Asks the manager service to load the saved JSON playlist no older than cacheValidityMs.
		// The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate
		// passes one day normally and 0 while restoring track info.
		Intent intent = new Intent(
									"com.peldatia.Audio68053.PlaylistManager.action.LOAD",
									null,
									this,
									Audio68053_PlaylistManager.class);

		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68053_playlist.json");
		intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheValidityMs);
		startService(intent);
	}

	/**
	 * On the first call it installs a PlaylistAdapter. Later calls swap the current playlist into
	 * the existing adapter. The scroll position that savePlaybackPosition stored is then restored,
	 * and the service is synced once if needsSync is set.
	 */
	void refreshList(ListView list) {

		if (list != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68053));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {

				// The defaults of 0 put a fresh install at the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				this.getListView().setSelectionFromTop(index, top);
			}

			if (needsSync && (playlist != null) && (audioService != null)) {

				// Sync playlist with audio service

				boolean isSame = playlist.matches(audioService.getPlaylist());

				// Starts track 0 when the service is stopped, or when it is paused on a playlist
				// that does not match this one; a track playing goes on.
				if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {

					playTrack(0);
				}

				// Cleared whether or not a track was started, so the sync runs once per request.
				needsSync = false;
			}
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {

		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);

		if (indicator != null) {
			switch (mode) {

				case SEQUENTIAL: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}

				case SHUFFLE: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}

				// Any mode other than SHUFFLE shows the "off" icon.
				default: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, then updates the
	 * indicator, persists the mode name for getShuffleMode, and toasts the message if there is
	 * one. Menu choices pass null, so they show no toast.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String message) {

		if (playlist != null) {
			playlist.setPlaylistMode(newMode);

			if (newMode == PlaylistMode.SHUFFLE) {
				// Switching to SHUFFLE reorders the playlist immediately. Switching back to
				// SEQUENTIAL only changes the mode.
				playlist.shuffle();
			}
		}

		Playlist current = (audioService != null) ? audioService.getPlaylist() : null;

		if (current != null) {

			current.setPlaylistMode(newMode);

			if (newMode == PlaylistMode.SHUFFLE) {
				// A service playlist that matches this screen's playlist is not shuffled again
				// here. Only a different playlist, or the case with no local playlist, gets its
				// own shuffle.
				boolean different = (playlist != null) ? (current.matches(playlist) == false) : true;
				if (different) {
					current.shuffle();
				}
			}
		}

		updateShuffleIndicator(newMode);

		SharedPreferences appPrefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);

		if (appPrefs != null) {
			SharedPreferences.Editor prefsEditor = appPrefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so an immediate getShuffleMode call sees the new
				// value.
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {

		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);

		if (indicator != null) {
			switch (mode) {

				case OFF: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}

				case ONE_TRACK: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}

				case ALL_TRACKS: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}

				default: {
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the local playlist, updates the indicator, and
	 * persists the mode name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {

		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);

		SharedPreferences appPrefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);

		if (appPrefs != null) {
			SharedPreferences.Editor prefsEditor = appPrefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", newMode.name());
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Shows a brief text message on the screen.
	 * @param message	The message to show.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				// Created once with empty text. Later calls only change its text.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when start is true and the
	 * service holds this screen's playlist. For example, start true while another playlist is
	 * playing still shows play.
	 */
	void updatePlayPauseButtons(boolean start) {

		final boolean playingPlaylistItem = start && isPlayingPlaylistItem();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {

			if (playingPlaylistItem) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {

			if (playingPlaylistItem) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the given URI has a cached file on disk.
	 */
	boolean isCached(String uri) {
		// Returns false until the cache service is bound, or for a null or empty URI. Otherwise it
		// checks the file at the path the service maps the URI to.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Precondition: the list adapter is set, because the item is read through it. The call marks
	 * the index as current, installs this playlist in the service and starts the service's play
	 * action with TRACK_INDEX. If the service is not bound yet, the same intent is used to bind
	 * it.
	 */
	void playTrack(final int index) {

		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		AudioItem selectedItem = (AudioItem)this.getListAdapter().getItem(index);

		if (selectedItem != null) {

			if (audioService != null) {

				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);

				Intent startIntent = new Intent(
											audioService.getPlayAction(),
											null,
											this,
											audioService.getClass());
				startIntent.putExtra("com.peldatia.extra.TRACK_INDEX", index);

				startService(startIntent);

				trackTitleView = null; // forces the title view to be looked up again

				// Binding with the start intent targets the same service class that was just
				// started.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					// When already bound, the seek bar is refreshed at once for the new track.
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Reconciles the service with appPlaylist. If the service holds a different playlist object
	 * with the same contents, its current track is copied to appPlaylist, found by index, item or
	 * URI. The service's playback state is copied, and appPlaylist is then installed in the
	 * service. A non-matching service playlist is left in place.
	 */
	static void syncPlaylist(Audio68053 app, Playlist appPlaylist) {

		if ((app.audioService != null) && (appPlaylist != null)) {

			Playlist current = app.audioService.getPlaylist();

			if (current != null) {

				// When the service already holds this activity's playlist object, there is no
				// index to copy.
				if (current != app.playlist) {

					if (!current.matches(appPlaylist)) {
						// Returning here also skips the setPlaylist and notifyPlaylistChanged below.
						return;
					}

					int index = current.getCurrentIndex();

					// The service's own index is trusted only if its item is the service's current
					// item. For example, if index 3 holds another item, the current item is
					// searched for in appPlaylist, first as an item and then by URI.
					if ((index == -1) || !AudioItem.isSameItem(current.getItem(index), app.audioService.getCurrentItem())) {

						AudioItem currentItem = app.audioService.getCurrentItem();

						if (currentItem != null) {
							index = appPlaylist.indexOf(currentItem);

							if (index == -1) {
								index = appPlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// An index that hasIndex rejects, such as a lookup that found nothing, leaves
					// appPlaylist's current index as it was.
					if (appPlaylist.hasIndex(index)) {
						appPlaylist.setCurrentIndex(index);
					}
				}

				appPlaylist.setState(app.audioService.getPlaybackState());
			}

			app.audioService.setPlaylist(appPlaylist);
			app.audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTime(String time) {

		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Callers pass one of the three RingtoneManager types. Anything else throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_ALARM: {
				return getString(R.string.alarm_sound);
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_RINGTONE: {
				return getString(R.string.ringtone);
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
	}

	void setCurrentTime(String time) {

		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the text survives to be saved and
	 * restored.
	 */
	final void setTrackTitle(String text) {

		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist shell for the asset path with the saved modes and stores it in the
	 * manager's static holder before the service starts. The EXPAND request then fills it from the
	 * track resource arrays and saves it to the JSON file. The result arrives as
	 * PLAYLIST_EXPANDED, and the refresh spinner shows until then.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent(
									"com.peldatia.Audio68053.PlaylistManager.action.EXPAND",
									null,
									getApplicationContext(),
									Audio68053_PlaylistManager.class);

		Playlist p = new PlaylistExpander(this).setPath("Audio68053/playlist_487280_408968_68053")
												.setLoadMode(PlaylistLoadMode.AUTOMATIC)
												.setPlaylistMode(getShuffleMode())
												.setRepeatMode(getRepeatMode())
												.setTag(Audio68053.this.getClass().getName())
												.build();

		if (p != null) {
			Audio68053_PlaylistManager.setPlaylist(p);
			intent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68053_track_files);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68053_track_titles);
			intent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68053_track_descriptions);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68053_track_types);
			intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68053_playlist.json");
			intent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		}
		else {
			// If the shell cannot be built, the list is redrawn with the playlist it already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Returns the persisted mode, or OFF when none is stored. valueOf throws
	 * IllegalArgumentException for an unknown stored name. The playlist and service fallbacks are
	 * used only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode result = null;

		SharedPreferences appPrefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);

		if (appPrefs != null) {
			result = RepeatMode.valueOf(appPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (result == null) {

			if (playlist != null) {
				result = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
			else {
				result = RepeatMode.OFF;
			}
		}

		return result;
	}

	/**
	 * Works like getRepeatMode: it returns the persisted PLAYLIST_MODE or SEQUENTIAL, and uses the
	 * fallbacks only when the preferences object is null.
	 */
	final PlaylistMode getShuffleMode() {

		PlaylistMode result = null;

		SharedPreferences appPrefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);

		if (appPrefs != null) {
			result = PlaylistMode.valueOf(appPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (result == null) {

			if (playlist != null) {
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				result = audioService.getPlaylistMode();
			}
			else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset, so refreshList can restore the scroll.
	 * For example, row 5 scrolled 12 pixels up saves listIndex 5 and listTop -12. It also stores
	 * the playlist state name and current index when there is a playlist.
	 */
	private void savePlaybackPosition() {

		int firstVisibleIndex = this.getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = ((view == null) ? 0 : view.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this one. It says nothing about
	 * whether sound is actually playing.
	 */
	final boolean isPlayingPlaylistItem() {

		boolean result = ((audioService != null) && (playlist != null)) ? playlist.matches(audioService.getPlaylist()) : false;
		return result;
	}

	void startProgressTicker() {

		// The blinking stops, and the time shows, once the current-time view has been looked up.
		if ((progressTicker != null) && (currentTimeView != null)) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as available. Only PHONE_TYPE_NONE counts as no
		// telephony.
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text priority: the service's now-playing text, skipping the no-track placeholder, plus
	 * the URI when the item allows it. Next comes describeItem of the playlist's current item. The
	 * last fallback is "listening to" with the app display name.
	 */
	private Intent createShareIntent() {

		String text = "";

		if (audioService != null && audioService.hasCurrentTrack()) {

			String name = audioService.getNowPlayingText();

			if ((name != null) && (name.length() > 0) && !name.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, name);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if ((currentItem != null) && currentItem.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += currentItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = describeItem(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Before the options menu exists, the request is only remembered. onCreateOptionsMenu shows
	 * the spinner later.
	 */
	private void showProgressIndicator() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	void resetSeekBar() {

		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	final void hideProgressIndicator() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Cleared even without a menu, so a later menu creation does not bring back a spinner for
		// finished work.
		progressPending = false;
	}

	final void updateSeekBar() {

		// Looked up on every call, because onStop sets seekBar to null.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);

		if (seekBar != null) {

			// Seeking is enabled only while the service holds this playlist. Other screens get a
			// disabled bar.
			if ((audioService != null) && isPlayingPlaylistItem()) {

				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {

					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when the title view has not been
					// looked up yet, for example after playTrack or onStop cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPos = audioService.getCurrentPosition();

					// -1 marks an unknown position or duration, and each one then shows as 0:00.
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormat.formatTime(seekPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.formatTime(duration));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// A single delayed post. It is scheduled only while playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				// The buttons follow the service's real playing state rather than the caller's
				// guess.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes through the manager's static holder before the SAVE request starts. The
	 * manager writes it to the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {

		Intent intent = new Intent(
									"com.peldatia.Audio68053.PlaylistManager.action.SAVE",
									null,
									this,
									Audio68053_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68053_playlist.json");

		Audio68053_PlaylistManager.setPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Starts the blinking ticker. It is used when playback pauses.
	 */
	void stopProgressTicker() {

		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Both indicators are drawn from the persisted modes, not from the playlist object.
	 */
	void updateModeIndicators() {

		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// *****************************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {

		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play installs this playlist and starts its current index, or 0 without a playlist. Pause and
	 * stop send service actions. Previous and next go through the service only when it holds this
	 * playlist; otherwise they just move the local selection and redraw the list. The shuffle box
	 * toggles the mode, and the repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {

			int viewId = v.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {

					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent serviceIntent = new Intent(
													audioService.getPlayAction(),
													null,
													this,
													audioService.getClass());
					serviceIntent.putExtra("com.peldatia.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {

					Intent serviceIntent = new Intent(
													audioService.getPauseAction(),
													null,
													this,
													audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {

					Intent serviceIntent = new Intent(
													audioService.getStopAction(),
													null,
													this,
													audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service does not hold this playlist, the local current index moves
				// instead, and the list redraws to show it.
				if (isPlayingPlaylistItem()) {
					Intent serviceIntent = new Intent(
													audioService.getPreviousAction(),
													null,
													this,
													audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylistItem()) {
					Intent serviceIntent = new Intent(
													audioService.getNextAction(),
													null,
													this,
													audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.moveToNext(SkipReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode currentMode = getRepeatMode();

				switch (currentMode) {
					case OFF:{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}

					case ONE_TRACK:{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}

					case ALL_TRACKS:{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
			}
		}
	}

	/**
	 * The menu item id carries the adapter position that onCreateContextMenu stored, and
	 * listOffset turns it into a playlist index. The group id picks the action. An id of -1, or an
	 * unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean result = true;

		int adapterIndex = item.getItemId();

		if (adapterIndex != -1) {

			int listIndex = listOffset + adapterIndex;

			int groupId = item.getGroupId();

			switch (groupId) {

				case 1: {
					if (ringtoneMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}

				case 2: {
					if (notificationMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}

				case 3: {
					if (alarmMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				}

				case 4: {
					if (shareMenuEnabled) {

						Intent intent = null;

						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(listIndex);

							if (selectedItem != null) {
								String text = describeItem(selectedItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ThemeHelper.getDisplayName(Audio68053.this, themeId));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}

					break;
				}

				case 6: {

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(listIndex);

						if (selectedItem != null) {

							selectedItem.getPlayerType().isLiveStream();

							// The progress dialog starts fetching the track info
							pendingItem = selectedItem;
							// Dialog 3 is the progress dialog. onPrepareDialog starts the info
							// fetch for pendingItem.
							showDialog(3);
						}
					}

					break;
				}

				case 14: {

					playTrack(listIndex);
					break;
				}

				case 15: {

					playTrack(listIndex);
					break;
				}

				case 16: { // pause

					// Acts only when the chosen row is the current item of the playlist the
					// service holds, so other rows cannot pause someone else's track.
					boolean isPlayingIndex = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

					if (isPlayingIndex) {

						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);

						Intent serviceIntent = new Intent(
														audioService.getPauseAction(),
														null,
														this,
														audioService.getClass());

						startService(serviceIntent);
					}

					break;
				}

				case 17: { // stop

					boolean isPlayingIndex = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

					if (isPlayingIndex) {

						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);

						Intent serviceIntent = new Intent(
														audioService.getStopAction(),
														null,
														this,
														audioService.getClass());

						startService(serviceIntent);
					}

					break;
				}

				// For the current row, playback seeks to 0 and the cached progress resets. For any
				// other row only the cached progress resets, which needs the bound cache service.
				// The list redraws so the row shows the reset.
				case 18: { // start from beginning

					if ((audioService != null) && (playlist != null)) {

						boolean refresh = false;

						boolean isPlayingIndex = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

						if (isPlayingIndex) {

							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(listIndex).getUri(), 0);
							}
							refresh = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(listIndex).getUri(), 0);
							refresh = true;
						}

						if (refresh) {

							BaseAdapter adapter = (BaseAdapter)getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				}

				// Downloads cacheable, non-live items. A bound cache service is called directly;
				// otherwise the cache service is started with a DOWNLOAD intent. Group 11 asks for
				// autoplay, and group 12 does not.
				case 11: {
					if (playlist != null) {

						AudioItem selectedItem = playlist.getItem(listIndex);

						if ((selectedItem != null) && selectedItem.isCacheable()) {

							PlayerType playerType = selectedItem.getPlayerType();

							if (!playerType.isLiveStream()) {

								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, true);
								}
								else {

									Intent serviceIntent = new Intent(
											"com.peldatia.AudioCache.action.DOWNLOAD",
											null,
											this.getApplicationContext(),
											AudioCacheService.class);

									serviceIntent.putExtra("com.peldatia.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.peldatia.extra.AUTOPLAY", true);
									startService(serviceIntent);
								}
							}
						}
					}

					break;
				}

				case 12: {
					if (playlist != null) {

						AudioItem selectedItem = playlist.getItem(listIndex);

						if ((selectedItem != null) && selectedItem.isCacheable()) {

							PlayerType playerType = selectedItem.getPlayerType();

							if (!playerType.isLiveStream()) {

								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, false);
								}
								else {

									final Intent serviceIntent = new Intent(
											"com.peldatia.AudioCache.action.DOWNLOAD",
											null,
											this.getApplicationContext(),
											AudioCacheService.class);

									serviceIntent.putExtra("com.peldatia.extra.FROM_URI", selectedItem.getUri());
									serviceIntent.putExtra("com.peldatia.extra.AUTOPLAY", false);
									startService(serviceIntent);
								}
							}
						}
					}

					break;
				}

				case 13: {

					// Cancelling needs the bound service. There is no intent path for it.
					if ((playlist != null) && (audioCacheService != null)) {

						AudioItem selectedItem = playlist.getItem(listIndex);

						if (selectedItem != null) {

							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}

					break;
				}

				// Deletes the cached copy, either through the bound service or through a DELETE
				// intent.
				case 19: {

					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(listIndex);

						if (selectedItem != null) {

							if (audioCacheService != null) {
								audioCacheService.deleteCache(selectedItem.getUri());
							}
							else {

								Intent serviceIntent = new Intent(
										"com.peldatia.AudioCache.action.DELETE",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);

								serviceIntent.putExtra("com.peldatia.extra.FROM_URI", selectedItem.getUri());
								startService(serviceIntent);
							}
						}
					}

					break;
				}

				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with the stub's id.
			stub.setInflatedId(ViewStub.NO_ID);

			View inflatedLayout = stub.inflate();

			if (inflatedLayout == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)inflatedLayout.findViewById(R.id.track_title);

				if (titleView != null) {
					// If the colour fails to parse, the title keeps its default colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68053_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			// An ARGB colour: alpha 0x7f, about half opacity, over grey 0x333333.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// True when track info was being shown or fetched before the activity was re-created
		boolean restart = false;

		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			// A pending fetch or a dialog that was showing means track info must be restored.
			restart = (pendingItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		// When no manager work is in progress, an expandable playlist is loaded from its saved
		// file and keeps the refresh action. A fixed playlist is built straight from the resource
		// arrays and shown at once.
		if (!Audio68053_PlaylistManager.isInUse(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio68053_track_types, R.array.Audio68053_track_files);

			// A day is the maximum age accepted for the saved playlist in the normal case.
			if (playlistExpandable) {
				// Keeps the refresh item in the options menu so the user can re-expand the
				// playlist.
				refreshPending = true;

				// Ignore the saved playlist's age while track info is being restored
				loadPlaylist(!showingTrackInfo && !restart ? Audio68053_PlaylistManager.MILLISECS_IN_A_DAY : 0L);
			}
			else {
				playlist = new PlaylistExpander(this).setPath("Audio68053/playlist_487280_408968_68053")
													 .setResources(Audio68053.this, R.array.Audio68053_track_files, R.array.Audio68053_track_titles, R.array.Audio68053_track_descriptions, R.array.Audio68053_track_types)
													 .setLoadMode(PlaylistLoadMode.AUTOMATIC)
													 .setPlaylistMode(getShuffleMode())
													 .setRepeatMode(getRepeatMode())
													 .setTag(Audio68053.this.getClass().getName())
													 .build();
				refreshList(list);
			}
		}
		else {
			// On a fresh start the expandable flag is computed here. After re-creation it came
			// from the bundle. A running expansion brings back the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio68053_track_types, R.array.Audio68053_track_files);
				refreshPending = playlistExpandable;
			}
			if (Audio68053_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		AppHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each menu item uses its action number as the group and the adapter position as the item id,
	 * which onContextItemSelected decodes. Only rows that map to a playlist index get a menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int adapterIndex = adapterMenuInfo.position;
		int listIndex = adapterIndex + listOffset;

		if ((playlist != null) && playlist.hasIndex(listIndex)) {

			AudioItem selectedItem = playlist.getItem(listIndex);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, adapterIndex, 0, R.string.audio_context_menu_track_info); // case 6
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone choice is offered only on devices with telephony, which matches the
			// check in setAsRingtone.
			if (ringtoneMenuEnabled && isTelephonyAvailable()) {
				menu.add(1, adapterIndex, 0, R.string.audio_context_menu_ringtone); // case 1
			}

			if (notificationMenuEnabled) {
				menu.add(2, adapterIndex, 0, R.string.audio_context_menu_notification_sound); // case 2
			}

			if (alarmMenuEnabled) {
				menu.add(3, adapterIndex, 0, R.string.audio_context_menu_alarm_sound); // case 3
			}

			if (shareMenuEnabled) {
				menu.add(4, adapterIndex, 0, R.string.audio_context_menu_share); // case 4
			}
		}
	}

	/**
	 * These are managed dialogs: each id is built once here, and onPrepareDialog runs on every
	 * show. Id 0 is About, id 2 is the track-info view kept in trackInfoView, and id 3 is the
	 * cancelable progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

			case 0: {

				dialog = AboutDialogHelper.buildAboutDialog(this);
				break;
			}

			case 2: {

				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
				break;
			}

			case 3: {

				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	/**
	 * The share provider receives a share-intent snapshot taken when the menu is created. The
	 * refresh item is kept only when refreshPending is true, and a remembered spinner request is
	 * replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {

			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch and drops references to the service and the background image.
	 */
	@Override
	protected void onDestroy() {

		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {

		int listIndex = listOffset + position;

		// Negative indices are skipped. They could appear only with a negative offset.
		if (listIndex >= 0) {
			playTrack(listIndex);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId()) {

			// Menu stop sends the service's stop action whenever the service is bound, whatever
			// playlist it holds.
			case R.id.stop: {

				if (audioService != null) {

					Intent serviceIntent = new Intent(
													audioService.getStopAction(),
													null,
													this,
													audioService.getClass());
					startService(serviceIntent);
				}

				result = true;
				break;
			}

			case R.id.refresh: {

				// The scroll position is saved first, so refreshList can restore it after the
				// expansion.
				savePlaybackPosition();

				expandPlaylist();

				result = true;
				break;
			}

			case R.id.share: {
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				result = true;
				break;
			}

			// result stays false for the shuffle items, so the call also falls through to
			// ThemeHelper and the superclass.
			case R.id.shuffle_mode_on: {
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}

			case R.id.shuffle_mode_off: {
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}

			case R.id.repeat_mode_off: {

				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}

				break;
			}

			case R.id.repeat_mode_single: {
				if (playlist != null) {

					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}

				break;
			}

			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}

				break;
			}

			case R.id.goto_current_track: {

				if (playlist != null) {
					AudioService audioService = this.audioService;

					// The check makes sure the service is bound and holds this playlist. The row
					// is then the item's playlist index minus listOffset; for example, index 7
					// with offset 0 selects row 7.
					if (isPlayingPlaylistItem() && audioService.hasCurrentTrack()) {
						getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()) - listOffset);
						result = true;
						break;
					}
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}

			default: {
				break;
			}
		}

		return result || ThemeHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		LifecycleTracker.onPause(this);

		super.onPause();
		// Saved on every pause, so a later refreshList can reopen the list at the same spot.
		this.savePlaybackPosition();
		this.retainingConfig = false;
	}

	/**
	 * For dialog 2 it fills the title and shows or hides each optional field. Every empty field
	 * hides its heading, divider and text together. For dialog 3 it starts the matching info task:
	 * a stream task for live streams, an asset task for bundled assets, and a file task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		if (id == 2) { // track info dialog

			if (showingTrackInfo && (trackInfoView != null)) {

				// Title heading

				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// Show artist if present

				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Show album if present

				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				// Show year if present

				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Show Shoutcast if present

				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				// Show description if present

				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Make the scrollview return to the same spot

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// The post runs the scroll after the dialog has laid out its content.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) { // fetching track info

			final AudioItem item = pendingItem;

			if (item != null) {

				// Live streams are queried by URI through the stream-info handler. Other items go
				// through the track-info handler.
				if (item.getPlayerType().isLiveStream()) {

					pendingItem = item;
					StreamInfoHandlerA infoHandler = new StreamInfoHandlerA(this, item);
					StreamInfoTask task = new StreamInfoTask(infoHandler);
					pendingTask = task;
					task.execute(item.getUri());
				}
				else {
					pendingItem = item;
					TrackInfoHandlerA infoHandler = new TrackInfoHandlerA(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(infoHandler);
						pendingTask = task;

						try {
							String assetName = item.getUri();

							// A folder prefixes the asset name, so folder "music" and URI "a.mp3"
							// open "music/a.mp3". While a re-created screen's playlist is still
							// loading there is no folder, and the item shows what it holds.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((folder != null) && !"".equals(folder)) {
								assetName = folder + '/' + assetName;
							}

							AssetFileDescriptor afd = getAssets().openFd(assetName);
							task.execute(afd);
						}
						catch (IOException e) {
							// On failure the task and item are cleared and PlaybackStartRunnableA
							// is posted for the item instead of showing info.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlaybackStartRunnableA(this, item));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(infoHandler);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (handler != null) {
				// With no item to fetch, an error toast is posted instead.
				handler.post(new ErrorToastRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu submenu = item.getSubMenu();

			if (submenu != null) {
				// Any mode other than SEQUENTIAL checks the "shuffle on" item.
				MenuItem subitem = submenu.findItem((getShuffleMode() != PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);

				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu submenu = item.getSubMenu();

			if (submenu != null) {

				int itemId;

				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF: {
						itemId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						itemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						itemId = R.id.repeat_mode_all;
						break;
					}
					default: {
						itemId = R.id.repeat_mode_off;
					}
				}

				MenuItem subitem = submenu.findItem(itemId);

				if (subitem != null) {
					subitem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// Only expandable playlists reload here. An EXPANDED status expands again, a SAVED status
		// reloads with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {

			LifecycleTracker.onRestart();

			PlaylistStatus status = Audio68053_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(Audio68053_PlaylistManager.MILLISECS_IN_A_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		super.onRestoreInstanceState(state);

		// The value is kept until onResume, when the list can apply it.
		this.listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The keys written here are the ones onCreate and onRestoreInstanceState read back. The
		// dialog's scroll offset is captured only while it is showing.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * The playback service is bound once, guarded by the two flags. The cache service is bound on
	 * every start to pair with the unbind in onStop. Each receiver is created and registered only
	 * when its field is null, and onStop clears the fields so every start registers fresh ones.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		LifecycleTracker.onStart(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent(
					"com.peldatia.audio.action.START",
					null,
					this,
					AudioService.class);
			startIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {

			IntentFilter intentFilter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio68053$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {

			IntentFilter intentFilter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.peldatia.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio68053$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {

			IntentFilter intentFilter = new IntentFilter("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.peldatia.Audio68053.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio68053$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Runs last, so the bar reflects any service that is already bound.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving it. The call then cancels
	 * the item task, unbinds both services, unregisters the receivers and clears the cached views
	 * so they are looked up again next time.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (playlistExpandable && !Audio68053_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (itemTask != null) {
			itemTask.cancel(true);
			itemTask = null;
		}

		if (serviceBound || serviceBindRequested) {
			unbindService(this.playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		// Pairs with the unconditional bind in onStart.
		unbindService(cacheConnection);

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Set to null so that the next setTrackTitle and updateSeekBar calls look the views up
		// again.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();

		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {

	}
}
