/*
 * Shows one playlist of audio tracks with play, pause, skip, seek, shuffle and repeat controls,
 * driving playback through AudioService and local copies through AudioCacheService. The playlist
 * is built straight from resource arrays, or, when those arrays make it expandable, loaded or
 * expanded by Audio68232_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver. Playback
 * broadcasts reach AudioServiceReceiver, and both receivers work on this activity's
 * package-private fields and methods. onStart binds both services and registers the receivers;
 * onStop saves the playlist when needed, unbinds and unregisters. Shuffle and repeat choices live
 * in shared preferences, the list scroll position in the activity's own preferences.
 */
package com.peldatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio68232 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugLogging = true;
	
	/**
	 * Consulted once in onCreate, with the key list, to decide whether the action bar's home
	 * button shows as an up arrow.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

	/**
	 * Context menu group ids; onContextItemSelected switches on the group, while each item's own
	 * id carries the row position, so the chosen track is listOffset plus that id. Only the
	 * ringtone, notification, alarm, share and track info groups are added in onCreateContextMenu.
	 */
	private static final int GROUP_RINGTONE             = 1;
	private static final int GROUP_NOTIFICATION_SOUND   = 2;
	private static final int GROUP_ALARM_SOUND          = 3;
	private static final int GROUP_SHARE                = 4;
	private static final int GROUP_TRACK_INFO           = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY    = 11;
	private static final int GROUP_DOWNLOAD             = 12;
	private static final int GROUP_STOP_DOWNLOAD        = 13;
	private static final int GROUP_PLAY_TRACK           = 14;
	private static final int GROUP_PLAY_VIDEO           = 15;
	private static final int GROUP_PAUSE_TRACK          = 16;
	private static final int GROUP_STOP_TRACK           = 17;
	private static final int GROUP_RESET_POSITION       = 18;
	private static final int GROUP_DELETE_LOCAL_COPY    = 19;
	
	/**
	 * -1 means not yet resolved; onCreate then reads it from ThemeHelper, and it picks the action
	 * bar theme and the display name used in the fallback share text.
	 */
	int themeId = -1;
	
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * Dialog ids handled by onCreateDialog, which builds each dialog once, and onPrepareDialog,
	 * which fills it every time it is shown.
	 */
	private static final int    DIALOG_ABOUT = 0;
	static final int    DIALOG_TRACK_INFO = 2;
	static final int    DIALOG_GETTING_TRACK_INFO = 3;

	private static final String PREFS_NAME = "com.peldatia.AudioActivity";

	private static final String PLAYLIST_FILE_NAME = "Audio68232_playlist.json";
	
    /**
     * One day: 24 * 3600 * 1000 = 86,400,000 ms, small enough for the int product not to overflow
     * before it widens to long. It is the cache age limit given to loadPlaylist, except in
     * onCreate, where showing or pending track info passes 0 instead.
     */
    private static final long MAX_CACHE_AGE_MILLISECS = 24 * 3600 * 1000;
    
	private Toast toast = null;

	/**
	 * Binding guards: onStart binds the audio service only when neither flag is set, playTrack
	 * binds when not yet bound, and onStop unbinds when either is set and clears both, so each
	 * bind is matched by one unbind.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	
	/**
	 * Gates for the context menu entries and, for shareMenuEnabled, the share item of the options
	 * menu; all start enabled and nothing in this class turns them off.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Track info dialog state: the inflated view, its scroll offset, whether the dialog is up, the
	 * text of each field, the item whose info is being fetched and the task fetching it. All but
	 * the view and the task are saved in onSaveInstanceState and read back in onCreate, so the
	 * dialog survives recreation.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrackInfoItem;
	AsyncLoadTask trackInfoTask;
	
	boolean blinkVisible = false;
	
	/**
	 * Posts the track info fallbacks from onPrepareDialog so they run after the current
	 * preparation has returned.
	 */
	private final Handler handler = new Handler();

	private int lastRotation = -1;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	boolean cacheBound;
	
	/**
	 * The activity's own playlist; PlaylistManagerReceiver replaces it after loading or expanding.
	 * restoreSelectionPending is true only after a fresh create and is cleared by
	 * updateListAdapter once both the playlist and the service are known, giving a single chance
	 * to auto-play.
	 */
	Playlist playlist;
	boolean restoreSelectionPending;
	CacheStore playlistSaveTask;

	/**
	 * Whether the track resources need the playlist manager; restored from saved state on
	 * recreation, and it decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;

	private PlaylistCacheSyncTaskAlt playlistSyncTask;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track string, and it is saved in the instance state.
	 */
	String statusText;
	
	private boolean retainingConfiguration;
	
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
	 * then cleared.
	 */
	private Parcelable savedListState;
	
	private Audio68232$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio68232$AudioServiceReceiver audioServiceReceiver;
	private Audio68232$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Refresh action that shows a spinner while the playlist expands. needRefreshAction keeps the
	 * action in the menu, and startProgressWhenReady remembers a spinner request made before the
	 * menu existed, so that onCreateOptionsMenu can show it.
	 */
	private MenuItem refreshMenuItem;

	private boolean needRefreshAction;

	private boolean startProgressWhenReady;
	
	/**
	 * Added to list positions to get playlist indices and subtracted when scrolling to a track;
	 * this class never assigns it, so it stays 0 and row 3 is playlist index 3.
	 */
	private int listOffset;
	
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);

	/**
	 * Blink timer for the status display: stopProgressUpdates starts it when playback pauses, and
	 * startProgressUpdates stops it again.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new StatusBlinkRunnable(this));
	
	/**
	 * Posted on the seek bar one second later by updatePlayerUi, and only while the service
	 * reports that it is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the "listening to" text for the given item: its title followed by
	 * whichever of the extra details are present, or its URI when it has no title.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details go in parentheses in artist, album, year order with comma separators;
				// for example title Song, no artist, album Live and year 1999 give Song (Live,
				// 1999), and with none of the three the title stands alone.
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) details = details + ", " + album;
						if (hasYear) details = details + ", " + year;
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) details = details + ", " + year;
					}
					else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// A shareable item also gets its URI appended after a space, as Song (Live, 1999)
				// followed by the URI.
				if (item.shouldShareUri()) {
					if (text.length() > 0) text = text + " ";
					text = text + item.getUri();
				}
			}
			else {
				// With no title the URI alone stands in; with neither, the text stays empty.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) text = item.getUri();
				else text = "";
			}
		}
		else text = "";
		// Only non-empty text is wrapped in the listening_to format; an empty result is returned
		// as is, so callers can test its length and fall back to the theme's name.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : text;
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream, and that a ringtone is only set on a device with a phone,
	 * with a toast for the first check that fails. When all pass, it hands the item, the playlist
	 * folder and the type to SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts are what
	 * SetRingtoneReceiver listens for.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.hasIndex(index)) item = playlist.getItem(index);
				else item = null;
				if (item != null) {
					if (item.getPlayerType().isLiveStream()) {
						// type must be one of the three RingtoneManager types, because
						// getSoundTypeName throws for any other value; onContextItemSelected only
						// passes those three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load PLAYLIST_FILE_NAME, giving the oldest copy age it
	 * may accept; PlaylistManagerReceiver handles the outcome, with PLAYLIST_NOT_LOADED leading on
	 * to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.peldatia.Audio68232.PlaylistManager.action.LOAD", null, this, Audio68232_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * keeps one adapter. It then scrolls to the stored position and may start playback once after
	 * a fresh create.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68232));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// Restores the row stored by savePosition with its top offset, so a row half
				// scrolled off comes back at the same offset; with nothing stored both default to
				// 0, the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (restoreSelectionPending && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||: track 0 plays when the service has an auto-play
				// pending, or when auto-play is on and the service is not already on this
				// playlist. If the service already plays this playlist with auto-play on and
				// nothing pending, nothing starts.
				if (audioService.isAutoPlayPending() || audioService.isAutoPlayEnabled() && !playingThisPlaylist) {
					playTrack(0);
				}
				// Cleared only here, so if the playlist or the service is still missing the check
				// runs again on a later call.
				restoreSelectionPending = false;
			}
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, shuffling on SHUFFLE, then
	 * updates the indicator and stores the mode name under PLAYLIST_MODE, where getPlaylistMode
	 * reads it. A null or empty message, as the options menu passes, skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		Playlist servicePlaylist;
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		else servicePlaylist = null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// When the service's playlist matches the activity's, only the activity's list is
			// shuffled above; otherwise, or with no activity playlist, the service's own list is
			// shuffled here.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.matches(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode for repeat: service, playlist, indicator, then the mode name
	 * under REPEAT_MODE; commit writes it before returning.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Reuses one Toast, created on first use, and only changes its text, so repeated taps on the
	 * mode indicators update a single toast rather than making a new one each time.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service is
	 * on this activity's playlist, play otherwise. Missing button views are looked up lazily and
	 * skipped if still absent.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause;
		if (playing && isPlayingPlaylist()) showPause = true;
		else showPause = false;
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Whether the cache service holds a local copy of the given track.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Selects index in the playlist, then, when the adapter yields an item and the service is
	 * known, hands the playlist to the service with auto-play off and sends the play action with
	 * the index. It expects the list adapter to be set already; with no service, only the current
	 * index changes.
	 */
	void playTrack(int index) {
		if (playlist != null) playlist.setCurrentIndex(index);
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.peldatia.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes updatePlayerUi fetch the service's now-playing
			// text again, because it only sets the title while this field is null; setTrackTitle
			// then finds the view anew.
			trackTitle = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				// The play intent doubles as the bind intent, so a service that is not yet bound
				// is both started and bound.
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else {
				updatePlayerUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current
	 * track selected in it when the service was playing a matching playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// If the service already holds this activity's playlist object, its index is left
				// as it is and only the playback state is copied.
				if (currentPlaylist != playlist) {
					// A service on some other, non-matching playlist is left untouched: the method
					// returns without handing over newPlaylist.
					if (!currentPlaylist.matches(newPlaylist)) return;
					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service's index is trusted only if it points at the item the service is
					// playing; otherwise that item is looked up in newPlaylist, first as an item
					// and then by URI. For example an index of -1 with the current item at
					// position 2 of newPlaylist yields 2.
					if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) currentIndex = newPlaylist.indexOf(currentItem.getUri());
						}
						else currentIndex = -1;
					}
					// hasIndex guards the -1 of a failed lookup, leaving newPlaylist's own index
					// in place.
					if (newPlaylist.hasIndex(currentIndex)) newPlaylist.setCurrentIndex(currentIndex);
				}
				newPlaylist.setState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist at all, which then simply receives the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotal == null) timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null) timeTotal.setText(text);
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setCurrentTimeText(String text) {
		if (timeCurrent == null) timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) timeCurrent.setText(text);
	}

	/**
	 * statusText is set before the view lookup, so the text is kept, and saved, even when the
	 * title view is not there yet.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitle == null) trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null) trackTitle.setText(text);
	}

	/**
	 * Builds a playlist from PlaylistExpander with the current modes, parks it in the manager's
	 * static slot, and starts the manager's EXPAND action with the resource array ids, asking it
	 * to save the result to PLAYLIST_FILE_NAME. PlaylistManagerReceiver reads the result back from
	 * the same static slot on PLAYLIST_EXPANDED. If nothing is built, a toast appears and the list
	 * shows whatever playlist is current.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.peldatia.Audio68232.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68232_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setPath("Audio68232/playlist_487280_408968_68232")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setTag(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio68232_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68232_track_files);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68232_track_titles);
			intent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68232_track_descriptions);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68232_track_types);
			intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is stopped by hideExpandingProgress on PLAYLIST_EXPANDED or on an ERROR
			// broadcast carrying ERROR_EXPANDING.
			showExpandingProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			// valueOf never returns null, so the fallbacks below, playlist then service then OFF,
			// run only when no preferences object is returned; a stored name that is not a
			// RepeatMode constant throws IllegalArgumentException, and with nothing stored the
			// result is OFF.
			mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) mode = playlist.getRepeatMode();
			else if (audioService != null) mode = audioService.getRepeatMode();
			else mode = RepeatMode.OFF;
		}
		return mode;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			// Same as getRepeatMode, defaulting to SEQUENTIAL; the fallback chain prefers the
			// activity's playlist, then the service, then SEQUENTIAL.
			mode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) mode = playlist.getPlaylistMode();
			else if (audioService != null) mode = audioService.getPlaylistMode();
			else mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Writes the first visible row and its child's top offset to the activity's own preferences,
	 * under the keys updateListAdapter reads, plus the playlist's state and current index. With no
	 * children the offset is 0.
	 */
	private void savePosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * True only when the service is known and its playlist matches this activity's;
	 * AudioServiceReceiver and the play/pause buttons act only in that case.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void startProgressUpdates() {
		// The blinking stops, and the time shows, once the time view has been found, which
		// setCurrentTimeText or resetProgress does.
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only a reported PHONE_TYPE_NONE hides
	 * and refuses the ringtone option.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text is chosen in order: the service's current track, skipping the no_track placeholder and
	 * adding the URI for shareable items; else the activity playlist's current item through
	 * getNowPlayingText; else the listening_to format filled with the theme's display name. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText(); 
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				nowPlaying = getString(R.string.listening_to, trackTitle);
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (nowPlaying.length() > 0) nowPlaying += " ";
				nowPlaying += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = getNowPlayingText(playlist.getCurrentItem());
		}
		// Also catches the case where the service's track text is the placeholder and its URI is
		// not shared, which leaves the text empty.
		if (nowPlaying.length() == 0) nowPlaying = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return sendIntent;
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view when the menu exists;
	 * otherwise records the request, which onCreateOptionsMenu honours and onSaveInstanceState
	 * keeps across recreation.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Clears both the spinner and any pending request, so a menu created later shows no stale
	 * spinner.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up anew on every call, since onStop drops it. The bar is enabled only
	 * while the service plays this activity's playlist; then it takes the service's duration as
	 * its maximum and its position as progress, with -1 from the service shown as 0:00. A fresh
	 * SeekBarListener3 is attached on each call, and the buttons follow the service's playing
	 * flag.
	 */
	final void updatePlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Only refills the title when playTrack or onStop has dropped the cached title
					// view.
					if (trackTitle == null) setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.formatTime(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) setTotalTimeText(TimeFormat.formatTime(duration));
					else setTotalTimeText("0:00");
					// The progress updater is scheduled one second out only while playing, so a
					// paused track leaves the bar still.
					if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist travels to the manager through its static setter, not inside the intent, and is
	 * set before the service is started; the intent only names the file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.peldatia.Audio68232.PlaylistManager.action.SAVE", null, this, Audio68232_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Audio68232_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Counterpart of startProgressUpdates: the receivers call this on pause so the status starts
	 * to blink.
	 */
	void stopProgressUpdates() {
		if (progressTimer != null) progressTimer.start();
	}

	/**
	 * Reads both modes from preferences, so the indicators show what is stored rather than what a
	 * newly loaded playlist carried.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// Inflates the music controls into the stub; NO_ID lets the inflated root keep its own id,
		// and a failed inflation hides the stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
				if (titleView != null) {
					// A colour that fails to parse leaves the title's default colour.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// All control taps route to onClick, which tells them apart by view id.
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);
		
		if (themeId == -1) themeId = ThemeHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68232_background_image);
		}
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		
		// A saved pending track info item means a fetch was interrupted by recreation;
		// shouldExpand then makes the load below use an age limit of 0 instead of one day.
		boolean shouldExpand = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) shouldExpand = true; 
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play is considered only on a fresh start, not after recreation.
		restoreSelectionPending = savedInstanceState == null;
		
		// When the manager is idle, expandable resources go through loadPlaylist; otherwise the
		// playlist is built straight from the four resource arrays and shown at once.
		if (!Audio68232_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,  R.array.Audio68232_track_types, R.array.Audio68232_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((showingTrackInfo || shouldExpand) ? 0 : MAX_CACHE_AGE_MILLISECS);
			}
			else {
				playlist = new PlaylistExpander(this)
					.setPath("Audio68232/playlist_487280_408968_68232")
					.setResources(this, R.array.Audio68232_track_files,
					                 R.array.Audio68232_track_titles,
					                 R.array.Audio68232_track_descriptions,
					                 R.array.Audio68232_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setTag(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		}
		else {
			// The manager is busy: the flags come from saved state on recreation or are computed
			// here on a fresh start, and a running expansion gets its spinner, which the receiver
			// later hides.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio68232_track_types, R.array.Audio68232_track_files);
			if (Audio68232_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AppHelper.initialize(this);
		
		@SuppressWarnings("deprecation")
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) lastRotation = display.getRotation();
	}

	/**
	 * Each added item's id is the raw list position, and onContextItemSelected adds listOffset
	 * back to reach the track. A null item gets a generic header and no track info entry, but the
	 * sound and share entries are still added; a position outside the playlist gets no entries at
	 * all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.hasIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasPhone()) menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Builds each dialog once; onPrepareDialog fills it every time it is shown. The track info
	 * view is kept in a field for onPrepareDialog and for saving its scroll offset, and cancelling
	 * the progress dialog goes to CancelMetadataListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogHelper.buildAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
					.setOnCancelListener(new DismissOnCancelListener(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelMetadataListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the audio menu before the default one. The share provider gets an intent built now,
	 * while picking the share item builds a fresh one. The refresh item stays only when
	 * needRefreshAction is set, and a spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu sherlockMenu) {
		MenuInflater sherlockInflater = getSupportMenuInflater();
		
		sherlockInflater.inflate(R.menu.audio_list_options_menu, sherlockMenu);
		
		if (shareMenuEnabled) {
			MenuItem item = sherlockMenu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
			        shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			sherlockMenu.removeItem(R.id.share);
		}
		
		sherlockInflater.inflate(R.menu.default_options_menu, sherlockMenu);
		
		if (needRefreshAction) {
			refreshMenuItem = sherlockMenu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showExpandingProgress();
			}
		}
		else {
			refreshMenuItem = null;
			sherlockMenu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(sherlockMenu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
        	case R.id.stop:
        		if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(intent);
        		}
        		handled = true;
        		break;
        	case R.id.refresh:
        		savePosition();
        		expandPlaylist();
        		handled = true;
        		break;
        	case R.id.share:
                startActivity(createShareIntent());
        		handled = true;
        		break;
        	// The shuffle cases leave handled false, so after the mode is set the item is still
        	// offered to ThemeHelper and then to the superclass.
        	case R.id.shuffle_mode_on:
        		setPlaylistMode(PlaylistMode.SHUFFLE, null);
        		break;
        	case R.id.shuffle_mode_off:
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        		break;
        	case R.id.repeat_mode_off:
        		// Repeat choices count as handled only when a playlist exists; otherwise
        		// ThemeHelper and the superclass get them.
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.OFF, null);
            		handled = true;
        		}
        		break;
        	case R.id.repeat_mode_single:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ONE_TRACK, null);
            		handled = true;
        		}
        		break;
        	case R.id.repeat_mode_all:
        		if (playlist != null) {
        			setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		handled = true;
        		}
        		break;
        	case R.id.goto_current_track:
        		if (playlist != null) {
        			AudioService active = audioService;
        			// Scrolls to the service's current track, minus listOffset, when the service
        			// plays this playlist and has a track; the break skips the toast, which every
        			// other path reaches.
        			if (isPlayingPlaylist() && active.hasCurrentTrack()) {
        				getListView().setSelection(playlist.indexOf(active.getCurrentItem()) - listOffset);
        				handled = true;
        				break;
        			}
        		}
    			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
    			toast.show();
        		handled = true;
        		break;
        }
        if (!handled) {
            if (ThemeHelper.handleOptionsItemSelected(this, item)) handled = true;
        }
        if (!handled) {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Turns the menu item back into a playlist index as listOffset plus item id, then acts by
	 * group. Each known group counts as handled even when its action is skipped, and unknown
	 * groups or an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
				case GROUP_RINGTONE:
					if (ringtoneEnabled) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (notificationEnabled) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case GROUP_ALARM_SOUND:
					if (alarmEnabled) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
                            AudioItem currentItem = playlist.getItem(index);
                            if (currentItem != null) {
                                String nowPlaying = getNowPlayingText(currentItem);
                                if (nowPlaying.length() == 0) nowPlaying = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                                
                            }
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) startActivity(intent);
					}
					handled = true;
					break;
				case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getPlayerType().isLiveStream();
                            // Set before showDialog so onPrepareDialog knows which item to fetch
                            // info for.
                            pendingTrackInfoItem = trackItem;
                            showDialog(Audio68232.DIALOG_GETTING_TRACK_INFO);
                        }
                    }
					handled = true;
					break;
				case GROUP_DOWNLOAD_AND_PLAY:
				    if (playlist != null) {
				        AudioItem audioItem = playlist.getItem(index);
				        // Only cacheable, non-live items are downloaded, directly through the
				        // connected cache service or, without a connection, by starting it with a
				        // DOWNLOAD intent; the third argument and the AUTOPLAY extra are true here
				        // and false in the plain download case below.
				        if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
                            if (audioCacheService != null) audioCacheService.download(audioItem.getUri(), false, true);
                            else {
                                Intent audioIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioIntent.putExtra("com.peldatia.extra.FROM_URI",  audioItem.getUri());
                                audioIntent.putExtra("com.peldatia.extra.AUTOPLAY",  true);
                                startService(audioIntent);
                            }
                        }
                    }
				    handled = true;
				    break;
				case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
                            if (audioCacheService != null) audioCacheService.download(audioItem.getUri(), false, false);
                            else {
                                Intent audioIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                audioIntent.putExtra("com.peldatia.extra.FROM_URI",  audioItem.getUri());
                                audioIntent.putExtra("com.peldatia.extra.AUTOPLAY",  false);
                                startService(audioIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case GROUP_STOP_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) audioCacheService.cancelDownload(audioItem.getUri());
                    }
                    handled = true;
                    break;
                case GROUP_PLAY_TRACK:
                case GROUP_PLAY_VIDEO:
                    playTrack(index);
                    handled = true;
                    break;
                case GROUP_PAUSE_TRACK:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    handled = true;
                    break;
                case GROUP_STOP_TRACK:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    handled = true;
                    break;
                case GROUP_RESET_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean updated = false;
                        // For the track the service is on, playback seeks to 0 as well as clearing
                        // the stored progress; for any other track only the cache service's
                        // progress is reset, and only when it is connected. The list is redrawn
                        // only if something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            updated = true;
                            if (audioCacheService != null) audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItem(index).getUri(), 0);
                            updated = true;
                        }
                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                case GROUP_DELETE_LOCAL_COPY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) audioCacheService.deleteCache(audioItem.getUri());
                            else {
                                Intent audioIntent = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                audioIntent.putExtra("com.peldatia.extra.FROM_URI",  audioItem.getUri());
                                startService(audioIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
			}
		}
		if (!handled) handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Cancels a running track info task and drops the service and image references; the background
	 * view's drawables are cleared so this activity no longer holds the image.
	 */
	@Override
	protected void onDestroy() {
	    LifecycleTracker.onDestroy(this);
		super.onDestroy();
	
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Playback starts from the row's playlist index; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
        super.onListItemClick(l, v, position, id);
	}

	/**
	 * Play hands the activity's playlist to the service and starts at its current index, or 0
	 * without a playlist; pause and stop only send the service's action.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.peldatia.extra.TRACK_INDEX", index);
					intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
	        }
	        else if (viewId == R.id.pause) {
	        	if (audioService != null) {
	        		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
	        }
	        else if (viewId == R.id.stop) {
	        	if (audioService != null) {
	        		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
	        }
	        else if (viewId == R.id.prev) {
	        	// When the service plays this playlist it skips tracks itself; otherwise only the
	        	// activity's selection moves and the list redraws, without starting playback.
	        	if (isPlayingPlaylist()) {
	        		Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
	        	else if (playlist != null) {
	        	    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
	        	}
	        	else {
	    			Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
	    			toast.show();
	        	}
	        }
	        else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(SkipReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
	        	}
	        	else {
	    			Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
	    			toast.show();
	        	}
            }
	        else if (viewId == R.id.indicator_shuffle_box) {
	        	// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
	        	// ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast naming the new state.
	        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
	        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	else
	        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        }
	        else if (viewId == R.id.indicator_repeat_box) {
	        	RepeatMode mode = getRepeatMode();
	        	switch (mode) {
		        	case OFF:
	        			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    				break;
		        	case ONE_TRACK:
	        			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    				break;
		        	case ALL_TRACKS:
	        			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    				break;
		        	default:
		        		break;
	        	}
	        }
		}
	}

    /**
     * Stores the list position every time the screen leaves the foreground, for updateListAdapter
     * to restore.
     */
    @Override
	protected void onPause() {
        LifecycleTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingConfiguration = false;
	}
	
	/**
	 * For the track info dialog, each of artist, album, year, shoutcast and description shows its
	 * heading, divider and text together when the text is non-empty and hides all three otherwise;
	 * a missing title shows the track_has_no_title text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) titleText.setText(trackInfoTitle);
						else titleText.setText(getString(R.string.track_has_no_title));
					}
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistDiv = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
						if (artistDiv != null) artistDiv.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
						if (artistDiv != null) artistDiv.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumDiv = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
						if (albumDiv != null) albumDiv.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
						if (albumDiv != null) albumDiv.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearDiv = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
						if (yearDiv != null) yearDiv.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
						if (yearDiv != null) yearDiv.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDiv = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastDiv != null) shoutcastDiv.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastDiv != null) shoutcastDiv.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionDiv = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionDiv != null) descriptionDiv.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// Posted to the scroll view's queue rather than run now, since the
							// description text has only just been set.
							if (scrollView != null) scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
					else {
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionDiv != null) descriptionDiv.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null) {
					// Chooses the fetch by item kind: live streams through StreamInfoTask, asset
					// tracks through AssetInfoTask on an asset file descriptor, other tracks
					// through FileInfoTask on the URI; the task is kept so onDestroy can cancel
					// it.
					if (audioItem.getPlayerType().isLiveStream()) {
						pendingTrackInfoItem = audioItem;
						MetadataResultHandler resultHandler = new MetadataResultHandler(this, audioItem);
						StreamInfoTask task = new StreamInfoTask(resultHandler);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
					else {
						pendingTrackInfoItem = audioItem;
						LyricsResultHandler resultHandler = new LyricsResultHandler(this, audioItem);
						if (audioItem.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(resultHandler);
							trackInfoTask = task;
							try {
								String uri = audioItem.getUri();
								String folder = (playlist != null) ? playlist.getFolder() : null;
								// Asset paths are relative to the playlist folder: folder music
								// and URI a.mp3 open music/a.mp3, while a null or empty folder
								// uses the URI as it is.
								if (folder != null && !"".equals(folder)) uri = folder + "/" + uri;
								task.execute(getAssets().openFd(uri));
							} catch (IOException e) {
								// If the asset cannot be opened, the pending state is cleared and
								// ShowTrackInfoRunnable is posted for the item instead.
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new ShowTrackInfoRunnable(this, audioItem));
								}
							}
						}
						else {
							FileInfoTask task = new FileInfoTask(resultHandler);
							trackInfoTask = task;
							task.execute(audioItem.getUri());
						}
					}
				}
				else {
					if (handler != null) handler.post(new TrackInfoErrorRunnable(this));
				}
				break;
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is prepared, with OFF for any repeat mode not listed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			PlaylistMode mode = getPlaylistMode();
    			item = subMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on); 
    			if (item != null) item.setChecked(true);
    		}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			int resId = R.id.repeat_mode_off;
    			RepeatMode mode = getRepeatMode();
    			switch (mode) {
    				case ONE_TRACK:
    					resId = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS:
    					resId = R.id.repeat_mode_all;
    					break;
    				case OFF:
    				default:
    					resId = R.id.repeat_mode_off;
    			}
    			item = subMenu.findItem(resId);
    			if (item != null) item.setChecked(true);
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, the manager's stored status decides: EXPANDED expands again,
	 * SAVED reloads with the one-day limit, and any other status leaves the playlist alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
		    LifecycleTracker.onRestart();
			PlaylistStatus status = Audio68232_PlaylistManager.readStatus(this); 
			if (status == PlaylistStatus.EXPANDED) {
			    expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MAX_CACHE_AGE_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
	    LifecycleTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves what onCreate reads back. GettingTrackInfo is written only when a fetch is pending,
	 * since onCreate treats its presence as a reason to reload with age 0, and the track info
	 * scroll offset is refreshed only while the dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

    /**
     * Binds the audio service with a START intent unless a bind is already requested. Each
     * receiver is registered only while its field is null, and onStop unregisters it and nulls the
     * field, keeping registrations paired. The player UI is refreshed last, once the receivers are
     * in place.
     */
    @Override
	protected void onStart() {
		super.onStart();
        LifecycleTracker.onStart(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent audioIntent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
	        filter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
	        filter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
	        filter.addAction("com.peldatia.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio68232$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
        if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.peldatia.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Audio68232$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.peldatia.Audio68232.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.peldatia.Audio68232.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio68232$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }
		updatePlayerUi();
	}

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, unbinds both services and unregisters all three receivers. Dropping the title and
     * seek bar views makes the next onStart look them up again and refill the title.
     */
    @Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio68232_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistSyncTask != null) {
			playlistSyncTask.cancel(true);
			playlistSyncTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		unbindService(cacheServiceConnection);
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
		trackTitle = null;
		
		seekBar = null;
		hideExpandingProgress();
	    LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
}
