/*
 * Runs the playlist screen for one bundled audio collection: a track list with play, pause,
 * previous, next, shuffle and repeat controls, a seek bar, and a context menu for playing,
 * caching, sharing, track info and ringtones. Playback runs in AudioService; the activity binds to
 * it and to AudioCacheService in onStart, registers three broadcast receivers that write back into
 * its package-private fields, and undoes all of this in onStop. The playlist is either built
 * directly from resource arrays or, when expandable, loaded or expanded by
 * Audio68226_PlaylistManager, whose broadcasts install it here and in the service. Repeat and
 * shuffle modes persist in the com.peldatia.AudioActivity preferences, and the list scroll
 * position persists in the activity's own preferences.
 */
package com.peldatia;

import android.app.AlarmManager;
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

public class Audio68226 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sKeepScreenAwake = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button acts as up.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
	// constants for the dialog helper
	static final int DIALOG_ABOUT = 0;

	// constants for dialogs
	static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Preparing this progress dialog is what starts the metadata loader, in onPrepareDialog.
	 */
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// loader for retrieving track info
	private CacheSyncTask2 trackInfoTask;
	/**
	 * Content of the track info dialog: inflated in onCreateDialog, filled in onPrepareDialog, and
	 * read in onSaveInstanceState for its scroll offset.
	 */
	private View trackInfoView;

	// track info
	int trackInfoScrollY;
	/**
	 * The track info strings survive rotation through onSaveInstanceState and onCreate; a null or
	 * empty value hides its row in the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved as GettingTrackInfo, and onCreate treats its
	 * presence as a fetch in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * Current metadata loader, cancelled in onDestroy.
	 */
	AsyncLoadTask trackInfoLoadTask;
	/**
	 * True when the resource arrays mark the playlist as expandable. In that case the manager
	 * service loads, expands and saves the playlist, and onRestart and onStop act on it.
	 */
	private boolean playlistExpandable;
	
	// determines whether we are launching the list for the first time this session
	boolean initialLoad;
	
	// set while the activity is retaining its configuration
	private boolean retainingConfiguration;
	
	// temporary storage for list view position
	private Parcelable savedListState;
	
	// refresh action item in the options menu
	private MenuItem refreshMenuItem;

	// if set, show refresh progress once the options menu is ready
	private boolean progressPending;

	/**
	 * Whether the options menu keeps the refresh item; set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Gates filling the info dialog in onPrepareDialog and saving its scroll offset in
	 * onSaveInstanceState.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to list-view positions to get playlist indexes in clicks and menus, and subtracted
	 * when scrolling to the current track.
	 */
	private int listOffset;
	/**
	 * The activity's playlist; the manager receiver replaces it, and isPlayingPlaylist compares it
	 * with the service's playlist.
	 */
	Playlist playlist;
	
	CacheStore pendingLoad;
	
	/**
	 * Looked up again by updateSeekBar and cleared in onStop, so other users check it for null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	private TextView timeTotalView;
	
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Last text passed to setTrackTitle. It is kept for comparison with no_track and restored
	 * after rotation.
	 */
	String statusText;

	/**
	 * Bound playback service; null before it is set and after onDestroy, so most callers test it
	 * first.
	 */
	AudioService audioService;
	private Audio68226$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	AudioCacheService audioCacheService;

	private Audio68226$SetRingtoneReceiver setRingtoneReceiver;
	
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindRequested, tells onStop whether to unbind and keeps onStart and playTrack
	 * from binding twice.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection reports back, so no second bind
	 * is issued in between.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu entries are added in onCreateContextMenu and honoured
	 * in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Used to defer track-info follow-ups to a later main-thread message instead of running them
	 * inside onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection(this); 
	
	private Audio68226$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Timer that runs the cursor blink task; started while playback is paused and stopped on the
	 * other states.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new CursorBlinkTask(this));

	/**
	 * Gets the title and, if applicable, the album, artist and year of the specified track.
	 * 
	 * @param item
	 *            the track for which we will provide a friendly string.
	 * @return a friendly string representing the specified track-item
	 */
	private String getTrackLabel(AudioItem item) {
		String title = "";
		String album;
		String artist;
		String year;
		String shoutcast;
		if (item != null) {
			title = item.getTitle();
			// A track without a title is labeled by its URI alone, with no album, artist, year or
			// shared URI; with no URI either, the label is empty.
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				}
				else {
					title = "";
				}
			} else {
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				boolean includeAlbum = album != null && album.length() > 0;
				boolean includeArtist = artist != null && artist.length() > 0;
				boolean includeYear = year != null && year.length() > 0;
				// Non-empty fields go in brackets in the order album, artist, year, separated by
				// commas. Example: title "Intro", album "Live", artist "Trio" and no year give
				// "Intro (Live, Trio)".
				if (includeAlbum || includeArtist || includeYear) {
					StringBuilder builder = new StringBuilder(title);
					builder.append(" (");
					if (includeAlbum) {
						builder.append(album);
						if (includeArtist) {
							builder.append(", ").append(artist);
						}
						if (includeYear) {
							builder.append(", ").append(year);
						}
					} else if (includeArtist) {
						builder.append(artist);
						if (includeYear) {
							builder.append(", ").append(year);
						}
					} else if (includeYear) {
						builder.append(year);
					}
					builder.append(")");
					title = builder.toString();
				}
				// When the item allows sharing its URI, the URI is appended after a space,
				// following any brackets.
				if (item.shouldShareUri())
				{
					shoutcast = item.getUri();
					if (title.length() > 0) {
						title += " ";
					}
					title += shoutcast;
				}
			}
		}
		// Only a label that is not empty is wrapped in the listening_to format string; an empty
		// one stays empty, so that the caller shares the app's name instead.
		return (title.length() > 0) ? getString(R.string.listening_to, title) : title;
	}

	/**
	 * Sets the specified track as a ringtone, notification sound or alarm sound.
	 * 
	 * @param position
	 *            the position of the track in the playlist
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// Setting a sound needs mounted external storage; otherwise a toast names the requested
		// sound type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null, which produces the could-not-get-item
				// toast.
				if (playlist.hasIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// A live stream cannot be set as any of the three sound types.
					if (item.getPlayerType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The work goes to SetRingtoneService with the item, the playlist folder
						// and the type; its outcome is broadcast to the SetRingtoneReceiver
						// registered in onStart.
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
						svc.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svc.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(svc);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the Playlist-Manager Service to load the playlist from local file storage.
	 * @param maxAge The maximum age in milliseconds for the playlist.
	 */
	private void loadPlaylist(long maxAge) {
		// Asks the manager to read the saved JSON file, using maxAge as the age limit in
		// milliseconds. The result arrives as one of the broadcasts handled by
		// Audio68226$PlaylistManagerReceiver.
		Intent svc = new Intent("com.peldatia.Audio68226.PlaylistManager.action.LOAD", null, this, Audio68226_PlaylistManager.class);
		svc.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68226_playlist.json");
		svc.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(svc);
	}

	/**
	 * Populates the list view with entries.
	 * 
	 * @param l
	 *            the list view.
	 */
	void refreshList(ListView l) {
		if (l != null) {
			// The adapter is created once. Later calls only give it the current playlist, so the
			// list view keeps the same adapter.
			if (getListAdapter() == null) {
				// create a list adapter
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68226);
				// populate the list with items
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore previous scroll position
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			// Reapplies the index and top offset stored by savePosition; when none are stored, the
			// list goes to the top.
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-play is considered only on the first refresh of a fresh launch that has both a
			// playlist and a service. initialLoad is cleared afterwards even when nothing is
			// played.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||. isAutoPlayPending() alone starts track 0, while
				// auto-play starts it only if the service is not already on this playlist.
				if (audioService.isAutoPlayPending() || audioService.isAutoPlayEnabled() && !playingPlaylist) {
					int currentIndex = 0;
					// Auto-play starts at index 0, not at the playlist's saved current track.
					playTrack(currentIndex);
				}
				initialLoad = false;
			}
		}
	}
	
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	private void setShuffleMode(PlaylistMode mode, String message) {
		Playlist svcPlaylist = null;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Turning shuffle on reshuffles the activity's playlist each time; turning it off only
			// changes the mode.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}
		// The service's playlist gets the same mode, since it is held separately from the
		// activity's field.
		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean reshuffle = true;
				if (playlist != null) {
					// A service playlist that matches the activity's is not shuffled again; with
					// no activity playlist, the service's playlist is always shuffled.
					reshuffle = !svcPlaylist.matches(playlist);
				}
				if (reshuffle) {
					svcPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Stored by enum name in com.peldatia.AudioActivity, which getShuffleMode reads before
		// anything else.
		SharedPreferences playerSettings = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			SharedPreferences.Editor editor = playerSettings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null and change the mode silently; the indicator taps pass a toast
		// text.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// Service and activity playlist are each updated only when present, but the preference is
		// written regardless, so the choice persists even with neither.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences playerSettings = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			SharedPreferences.Editor editor = playerSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// A single Toast is created lazily and reused, with its text replaced for each
			// message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// Playing only counts when the service is on this playlist; in every case exactly one of
		// the two buttons ends up visible, if found.
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set first, so the playlist handed to the service below already points
			// at the chosen track; the adapter is then asked for the item at the same position.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
			// Gives the service this playlist, signals the change and turns auto-play off before
			// the play intent carries the chosen index.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svc.putExtra("com.peldatia.extra.TRACK_INDEX", position);
			startService(svc);

			// Clearing the cached title view makes updateSeekBar set the title from the service's
			// now-playing text again.
			trackTitleView = null;
			// If not bound yet, the activity binds with the same intent; once bound, the seek bar
			// is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	private String getRingtypeLabel(int ringtoneType) {
		String label = null;
		// Accepts only the three types the context menu uses: 1 for ringtone, 2 for notification
		// sound and 4 for alarm sound. Any other value throws, including when called from
		// setAsRingtone's toasts.
		switch (ringtoneType) {
			case 1:
				label = getString(R.string.ringtone);
				break;
			case 2:
				label = getString(R.string.notification_sound);
				break;
			case 4:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
	void setCurrentTime(String text) {
		// The view is looked up once and cached; a missing view is silently skipped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	final void setTrackTitle(String text) {
		// statusText is updated even when there is no title view, so it can still be saved and
		// compared.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Starts the Playlist-Manager Service to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.peldatia.Audio68226.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68226_PlaylistManager.class);
		PlaylistLoadMode mode = PlaylistLoadMode.AUTOMATIC;
		RepeatMode repeatMode = getRepeatMode();
		PlaylistMode shuffleMode = getShuffleMode();
		// The built playlist becomes the manager's current playlist before the service starts, and
		// the four resource arrays are passed by id rather than by content.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = (
				expander
				.setPath("Audio68226/playlist_487280_408968_68226")
				.setLoadMode(mode)
				.setPlaylistMode(shuffleMode)
				.setRepeatMode(repeatMode)
				.setTag(getClass().getName())
				.build()
				);
		if (newPlaylist != null) {
			Audio68226_PlaylistManager.setCurrentPlaylist(newPlaylist);
			svc.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68226_track_files);
			svc.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68226_track_titles);
			svc.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68226_track_descriptions);
			svc.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68226_track_types);
		    svc.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68226_playlist.json");
			// Asks the manager to save the result to the same JSON file that loadPlaylist reads.
			svc.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			// Progress stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
			// receiver.
			showProgress();
		}
		else {
            // If no playlist could be built, the list is refreshed with whatever playlist the
            // activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences playerSettings = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			// Preferences win: the stored name, or OFF when none is stored, is returned.
			// Enum.valueOf throws for a name that is not a RepeatMode constant.
			String modeName = playerSettings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		// The playlist, service and OFF fallbacks apply only when getSharedPreferences returns
		// null.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences playerSettings = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (playerSettings != null) {
			// Same rule as getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
			String modeName = playerSettings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		
		// The first child's top offset is saved with the first visible position, so refreshList
		// can restore a partly scrolled row; an empty list saves 0.
		View item = getListView().getChildAt(0);
		int top = item == null ? 0 : item.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
				}
				if (playlist != null) {
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist()
	{
		// The receivers use this to decide whether a broadcast concerns this screen; it is false
		// whenever either side is missing.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		boolean available = false;
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager also counts as telephony, so only a device that reports
		// PHONE_TYPE_NONE is treated as having none.
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			available = true;
		}
		return available;
	}
	
	/**
	 * Creates a share-audio intent to broadcast the currently-playing track (if any) to other apps.
	 * @return the new share-audio intent
	 */
	private Intent createShareIntent() {
		String msg = "";
		Intent share;
		// Prefers the service's now-playing text wrapped in listening_to, unless that text equals
		// no_track. A shareable URI of the current item is appended after a space.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}				
				msg += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = getTrackLabel(playlist.getCurrentItem());
		}
		// An empty message becomes listening_to with the theme's display name, so the share text
		// is never empty.
		if (msg.length() == 0)
		{
			msg = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
		}

		share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, msg);
        return share;
	}

	private void showProgress() {
		// If the menu is not built yet, the request is kept in progressPending and replayed from
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			// show indeterminate progress in place of the refresh action
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			// remove indefinite progress
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag also cancels a request made before the menu existed.
		progressPending = false;
	}
	
	final void updateSeekBar() {
	    // Always re-finds the seek bar, so the field is restored after onStop cleared it.
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}

		// The bar is disabled when the service is absent or on another playlist; the play and
		// pause buttons are not updated on this path.
		if (audioService == null || !isPlayingPlaylist()) {
			seekBar.setEnabled(false);
			return;
		}
		
		seekBar.setEnabled(true);
		if (audioService.hasCurrentTrack()) {
			// The maximum is the track duration, so progress uses the same units as
			// getCurrentPosition and TimeFormat.formatTime.
			seekBar.setMax(audioService.getDuration());
			if (trackTitleView == null)
			{
				setTrackTitle(audioService.getNowPlayingText());
			}

			int pos = audioService.getCurrentPosition();
			// A position of -1 from the service means unknown and is shown as 0:00, like an
			// unknown duration below.
			if (pos != -1)
			{
				seekBar.setProgress(pos);
				String curText = TimeFormat.formatTime(pos);
				setCurrentTime(curText);
			}
			else
			{
				seekBar.setProgress(0);
				String curText = "0:00";
				setCurrentTime(curText);
			}

			int dur = audioService.getDuration();
			if (dur != -1)
			{
				String totalText = TimeFormat.formatTime(dur);
				setTotalTime(totalText);
			}
			else
			{
				setTotalTime("0:00");
			}
			
			// seekUpdater is scheduled one second later only while the service is playing.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(seekUpdater, 1000);
			}
		} else {
			seekBar.setProgress(0);
		}
		seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener2(this));

		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	/** Runnable instance to update the seek bar. */
	Runnable seekUpdater = new ProgressUpdateTask(this);
	
	final void savePlaylist() {
		Intent svc = new Intent("com.peldatia.Audio68226.PlaylistManager.action.SAVE", null, this, Audio68226_PlaylistManager.class);
	    svc.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68226_playlist.json");
	    // The manager saves its current playlist, so this activity's playlist is registered as
	    // current before the SAVE intent starts.
	    Audio68226_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(svc);
	}

	/**
	 * Returns whether the audio cache holds a file for the given source.
	 */
	boolean isCached(String source) {
		// Checks for a file at the cache service's path for the source; with no bound cache
		// service, or with a null or empty source, the answer is false.
		return audioCacheService != null && source != null && source.length() > 0
				&& new File(audioCacheService.getPath(source)).exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play gives the service this playlist and resumes at its current index, or at 0 when
			// there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svc.putExtra("com.peldatia.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svc.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(svc);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go through the service only when it is on this playlist.
				// Otherwise they just move the playlist's current index and redraw the list,
				// without starting playback.
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(svc);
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
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(svc);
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
			else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, not the playlist's, to decide which way to
				// switch.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for the
				// new mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int menuId = item.getItemId();
		// Menu item ids are list positions, and -1 goes straight to the superclass.
		if (menuId != -1) {
			processed = true;
			// The group id selects the action, and the item id plus listOffset gives the playlist
			// index.
			int position = listOffset + menuId;
			Intent share;
			switch (item.getGroupId())
			{
			// Groups 1 to 3 map to the ringtone types 1, 2 and 4 that getRingtypeLabel accepts.
			case 1: // set as ringtone
				if (ringtoneEnabled)
				{
					setAsRingtone(position, 1);
				}
				break;
			case 2: // set as notification sound
				if (notificationSoundEnabled)
				{
					setAsRingtone(position, 2);
				}
				break;
			case 3: // set as alarm sound
				if (alarmSoundEnabled)
				{
					setAsRingtone(position, 4);
				}
				break;

			case 4: // share
				if (shareEnabled)
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String title = getTrackLabel(audioItem);
							// An empty label (no title and no URI) is replaced by listening_to
							// with the theme's display name, as in createShareIntent.
							if (title.length() == 0)
							{
								title = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
					        share.putExtra(Intent.EXTRA_TEXT, title);
					        startActivity(share);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case 6: // show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getPlayerType().isLiveStream();
						trackInfoItem = audioItem;
						// Showing the progress dialog makes onPrepareDialog start the info loader
						// for trackInfoItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
				
			case 14: // play item
				playTrack(position);
				break;

			case 15: // restart item
				playTrack(position);
				break;

			case 16: // pause current item
				if (audioService != null && playlist != null) {
					// Pause, stop and rebuffer act only when the service is on this playlist and
					// the chosen position is its current track.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(svc);
					}
				}
				break;

			case 17: // stop current item
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(svc);
					}
				}
				break;

			case 19: // delete cache entry
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// With the cache service bound, the call is direct; otherwise an
							// intent starts the service with the same request.
							audioCacheService.deleteCache(audioItem.getUri());
						}
						else {
							Intent svc = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							svc.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
							startService(svc);
						}
					}
				}
				break;
				
			case 18: // rebuffer item
				boolean playerUpdated = false;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						// Rebuffering the playing track rewinds it and resets its cache progress
						// to 0. For any other track, only the cache progress is reset, and only
						// with a bound cache service.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						playerUpdated = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
						playerUpdated = true;
					}
				}
				// The list is redrawn only when the player or the cache was actually touched.
				if (playerUpdated)
				{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case 11: // download and play item
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. The last argument, or the
						// AUTOPLAY extra, separates download-and-play from download for offline
						// use.
						if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else {
								Intent svc = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								svc.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
								svc.putExtra("com.peldatia.extra.AUTOPLAY", true);
								startService(svc);
							}
						}
					}
				}
				break;
				
			case 12: // download for offline use
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else {
								Intent svc = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								svc.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
								svc.putExtra("com.peldatia.extra.AUTOPLAY", false);
								startService(svc);
							}
						}
					}
				}
				break;
				
				
			case 13: // cancel download
				// Cancelling needs a bound cache service; unlike download and delete, it has no
				// intent fallback.
				if (audioCacheService != null && playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			default:
				processed = super.onContextItemSelected(item);
				break;
			}
		}
		else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the music_controls view stub
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own root id instead of taking one from the
			// stub.
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					
					// An unparsable color is ignored, and the title keeps its default color.
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException x)
					{
					}
				}
			}
		}

		// The controls inflated above route their clicks to onClick.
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
		// Initialize button for previous track
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		
		// Initialize button for next track
		ImageButton fwd = (ImageButton) findViewById(R.id.next);
		if (fwd != null) {
			fwd.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme is resolved only once per instance.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.configureHomeButton(bar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImageView = (ImageView) findViewById(R.id.background_image);
		if (backgroundImageView != null) {
			ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.audio68226_background_image);
		}

		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// Half-transparent dark frosting laid over the background image.
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		// see if we are coming back from an orientation change
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			// Track info state is restored first, because it decides the playlist load below.
			showingTrackInfo=savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means metadata was still being fetched when the previous instance went
			// away.
			gettingTrackInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription= savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText=savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restored so that a refresh spinner reappears once the options menu is rebuilt.
			progressPending=savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// the first load of a new session may start playback
		initialLoad = savedInstanceState == null;
		// When the manager is idle, an expandable playlist is loaded from its saved file and
		// arrives by broadcast. Any other playlist is built here from the resource arrays and
		// shown at once.
		if (!Audio68226_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio68226_track_types, R.array.Audio68226_track_files);			

			if (playlistExpandable) {
				needRefreshAction = true;
				// A maximum age of 0 is passed while track info is being restored.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : AlarmManager.INTERVAL_DAY);
			}
			else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = (
					expander
					.setPath("Audio68226/playlist_487280_408968_68226")
					.setResources(
							this, 
							R.array.Audio68226_track_files, 
							R.array.Audio68226_track_titles, 
							R.array.Audio68226_track_descriptions, 
							R.array.Audio68226_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setTag(getClass().getName())
					.build());
				refreshList(listView);
			}
		}
		else {
			// When the manager is already busy, this instance waits for its broadcast. A fresh
			// launch recomputes expandability, while a recreated instance keeps the saved value.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio68226_track_types, R.array.Audio68226_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows progress; a plain load does not.
			if (Audio68226_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AppHelper.initialize(this);
		
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	// Entries carry the list position as their id and the action as their group;
    	// onContextItemSelected adds listOffset again.
    	int position = info.position + listOffset;
    	AudioItem item = null;
    	// Rows outside the playlist get no entries at all.
    	if (playlist != null && playlist.hasIndex(position)) {
	    	item = playlist.getItem(position);
			if (item != null) {
		    	menu.setHeaderTitle(item.getTitle());
				// The track info entry is offered only for an existing item, whose title then
				// heads the menu.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);			}
			// The ringtone entry also requires telephony, matching the refusal in setAsRingtone.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
    	}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder dlg;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.buildAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
	        // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its
	        // child views.
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        dlg = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new AudioDialogClickListener2(this))
	            .setOnCancelListener(new AudioDialogCancelListener2(this));
	            dialog = dlg.create();
	            break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
		    progressDialog.setMessage(getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
		    progressDialog.setOnCancelListener(new AudioTaskCancelListener2(this));
		    break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
	        MenuItem menuItem = menu.findItem(R.id.share);
	        if (menuItem != null) {
		        // The share intent is built when the menu is created, so its text reflects the
		        // track at that moment.
		        ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
		        if (actionProvider != null) {
		            actionProvider.setShareHistoryFileName("share_history.xml");
		            actionProvider.setShareIntent(createShareIntent());
		        }
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Default items are inflated after the screen's own menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keeping refreshMenuItem lets showProgress swap in a spinner, and a request that was
		// pending before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			// A non-expandable playlist has nothing to refresh. With refreshMenuItem null,
			// progress calls only record the pending flag.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		// Cancels any running metadata loader, then drops the references to the item, the service
		// and the background image.
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImageView != null)
		{
			// Both the image and the background drawable are cleared from the background view.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row plays that track; a negative index is ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(svc);
			}
			processed = true;
			break;

		case R.id.refresh:
			// Refresh saves the list position, then expands the playlist again from resources.
			savePosition();
			expandPlaylist();
			processed = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
				// Scrolls to the service's current item only when the service plays this playlist;
				// otherwise a toast says there is no current track.
				if (isPlayingPlaylist() && svc.hasCurrentTrack()) {
					getListView().setSelection(playlist.indexOf(svc.getCurrentItem()) - listOffset);
					processed = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
			
		case R.id.share:
			Intent share = createShareIntent();
	        startActivity(share);
	        processed = true;
	        break;
		
		case R.id.shuffle_mode_on:
			// processed stays false, so the item is also passed to ThemeHelper and the superclass.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			processed = false;
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			processed = false;
			break;
			
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; without one the item goes on to ThemeHelper and the
			// superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			else {
				processed = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			else {
				processed = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			else {
				processed = false;
			}
			break;
			
		default:
			processed = false;
			break;
		}
		if (!processed) {
			processed = ThemeHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
		}
		return processed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Scroll position, player state and current track are saved on every pause, and
		// refreshList restores the position.
		savePosition();
	    // Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
	    // configuration change.
	    retainingConfiguration = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int,
	 * android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Filled only once info is showing. Each optional field shows its heading, divider and
			// value when non-empty, and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView valueView;
				View headingView;
				View lineView;
				
				valueView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (valueView != null)
				{
					// The title row is always shown, with track_has_no_title when the title is
					// missing.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						valueView.setText(trackInfoTitle);
					}
					else {
						valueView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
					{
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
					{
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoYear);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
					{
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
					{
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null)
					{
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoDescription);
						valueView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll task is posted to the scroll view's queue rather than run
							// during preparation.
							scrollView.post(new ScrollToPositionTask2(this, scrollView));
						}
					}
				}
				else
				{
					if (headingView != null)
					{
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
			// Preparing the progress dialog starts the loader that fits the item: stream metadata
			// for live streams, asset info for bundled assets, and file info otherwise.
			// trackInfoLoadTask is kept so that onDestroy can cancel it.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				PlayerType itemType = audioItem.getPlayerType();
				boolean liveStream = itemType.isLiveStream();
				trackInfoItem = audioItem;
				if (liveStream) {
					MetadataCallback callback = new MetadataCallback(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoLoadTask = task;
					task.execute(audioItem.getUri());
				}
				else {
					InfoCallback callback = new InfoCallback(this, audioItem);
					if (audioItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoLoadTask = task;
						try {
							String sourceRelPath = audioItem.getUri();
							String sourceFolder = (playlist != null) ? playlist.getFolder() : null;
							// Assets are opened under the playlist folder when one is set.
							// Example: folder "tracks" and URI "a.mp3" open "tracks/a.mp3", while
							// a null or empty folder opens "a.mp3".
							String sourcePath = sourceFolder != null && !"".equals(sourceFolder) ? sourceFolder + "/" + sourceRelPath : sourceRelPath;

							AssetFileDescriptor assetDesc = getAssets().openFd(sourcePath);
							task.execute(assetDesc);
						}
						catch (IOException x)
						{
							// If the asset cannot be opened, the loader and item are cleared and
							// TrackInfoLoadedRunnable is posted for the item instead.
							x.printStackTrace();
							trackInfoLoadTask = null;
							trackInfoItem = null;
							
							if (uiHandler != null)
							{
								uiHandler.post(new TrackInfoLoadedRunnable(this, audioItem));
							}
						}
					}
					else
					{

						FileInfoTask task = new FileInfoTask(callback);
						trackInfoLoadTask = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else {
				// With no item to inspect, a toast task is posted instead of starting a loader.
				if (uiHandler != null)
				{
					uiHandler.post(new TrackInfoToastTask(this));
				}
			}
			break;
			
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode playlistMode = getShuffleMode();
				// Check marks follow the stored modes; any shuffle mode other than SEQUENTIAL
				// checks the on item.
				int selMenuId = playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(selMenuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selMenuId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					selMenuId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					selMenuId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					selMenuId = R.id.repeat_mode_all;
					break;
					
				default:
					selMenuId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = repeatMenu.findItem(selMenuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Re-expands or reloads an expandable playlist when the activity restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus pms = Audio68226_PlaylistManager.getStatus(this);
			// A manager whose last status is EXPANDED expands again, and one at SAVED reloads with
			// a one-day age limit; any other status does nothing.
			if (pms == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (pms == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Held until onResume, which applies it to the list view and clears the field.
		savedListState = inState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.onResume(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * 
	 * android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// The item is saved only when set; onCreate treats its presence as metadata still being
		// fetched.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The scroll offset is saved only while the info dialog shows; otherwise onCreate
				// reads the default of 0.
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
		// These flags are read back under the same keys in onCreate to restore progress, the menu
		// and expandability.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * 
	 * android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// bind to the playback service. 
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent svc = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			svc.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// and clears all three, so repeated starts never register twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio68226$AudioServiceReceiver(this); 
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.peldatia.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio68226$SetRingtoneReceiver(this); 
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.peldatia.Audio68226.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio68226$PlaylistManagerReceiver(this); 
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Run last, after registration; the bar stays disabled until the service is on this
		// playlist.
		updateSeekBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio68226_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds if a bind was requested at all, then resets both flags so that the next onStart
		// binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Unbound on every stop, matching the unconditional bind in onStart.
		unbindService(audioCacheServiceConnection);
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
		
		// Cached views are dropped; setTrackTitle and updateSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		// Also cancels any pending progress request, so a spinner is not replayed after a restart.
		hideProgress();
		LifecycleTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
