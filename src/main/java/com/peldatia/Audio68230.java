/*
 * Runs a list screen that plays a fixed playlist through AudioService and caches tracks through
 * AudioCacheService. onStart binds both services and registers three broadcast receivers, which
 * call back into package-visible methods here such as setTrackTitle, updateSeekBar,
 * updatePlayPauseButtons and refreshListAdapter. onStop saves the playlist, unbinds the services
 * and unregisters the receivers. The playlist is built directly from string-array resources, or,
 * when those are expandable, loaded or expanded by Audio68230_PlaylistManager and delivered back
 * through PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcasts. Shuffle and repeat modes are stored in
 * the shared preferences file com.peldatia.AudioActivity and mirrored onto both the local and the
 * service playlist.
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

public class Audio68230 extends SherlockListActivity implements View.OnClickListener {

	//  UI handling.
	//  ------------
	private final Handler uiHandler = new Handler();

	//  Player states.
	//  --------------
	boolean startupPending;
	/**
	 * Set when bindService is called for the player and cleared in onStop. Together with
	 * serviceBound it keeps onStart from binding twice and lets onStop unbind a request still in
	 * flight.
	 */
	private boolean bindRequested = false;

	/**
	 * Checked in onStart, playTrackAt and onStop. onStop sets it back to false after unbinding.
	 */
	boolean serviceBound = false;
	boolean cacheBound;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	//  Service receivers.
	//  ------------------
	private Audio68230$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so a non-null field means that receiver is registered.
	 */
	private Audio68230$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio68230$SetRingtoneReceiver ringtoneReceiver;

	//  Services.
	//  ---------
	AudioService audioService;
	/**
	 * May be null while unbound. Download and delete then start AudioCacheService with an explicit
	 * intent instead, while cancel and progress reset are skipped.
	 */
	AudioCacheService cacheService;

	//  Track info dialog.
	//  ------------------
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once and onPrepareDialog fills
	 * it every time it is shown.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int GETTING_TRACK_INFO_DIALOG = 3;

	private static boolean enabledByDefault = true;

	/**
	 * Added to a list row position to get a playlist index. Clicks, the context menu and
	 * go-to-current all use this conversion, and go-to-current subtracts it again.
	 */
	private int positionOffset;

	//  Track-info dialog objects.
	//  --------------------------
	private View trackInfoView;
	/**
	 * Saved under ShowingTrackInfo. onPrepareDialog fills the info dialog only while this is true,
	 * and onSaveInstanceState records the dialog's scroll only then.
	 */
	boolean showingTrackInfo;
	/**
	 * Set in onPrepareDialog when a fetch starts and cancelled in onDestroy. It is nulled again
	 * when an asset cannot be opened.
	 */
	AsyncLoadTask trackInfoTask;
	/**
	 * Scroll offset of the info dialog's ScrollView, saved under TrackInfoScrollY and read back in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private ImageView backgroundImage;
	/**
	 * The item whose info is being fetched. It is parcelled under GettingTrackInfo so a recreated
	 * activity knows a fetch was under way and loads the playlist with age 0.
	 */
	AudioItem pendingTrackInfoItem;

	//  Playlist expansion.
	//  -------------------
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when a spinner is requested before refreshItem exists; onCreateOptionsMenu shows the
	 * spinner once the item is found.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshItem;
	/**
	 * Shared by all instances; asked in onCreate whether the action bar home button acts as up.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	//  Activity lifecycle.
	//  -------------------
	private boolean configurationRetained;
	/**
	 * List scroll state taken from the restored bundle, applied once in onResume, then dropped.
	 */
	private Parcelable listState;

	//  Background task, cancelled in onStop().
	//  ---------------------------------------
	private CacheSyncTask3 loadTask;

	//  User-interface widgets.
	//  -----------------------
	private ImageButton playButton;
	/**
	 * Found lazily. updatePlayPauseButtons keeps exactly one of play and pause visible.
	 */
	private ImageButton pauseButton;
	/**
	 * Cached title view. onStop and playTrackAt null it, so the next setTrackTitle finds it again
	 * and updateSeekBar treats null as the cue to reset the title from the service.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Found again on every updateSeekBar call and nulled in onStop. The receivers check it for
	 * null before use.
	 */
	SeekBar seekBar;
	CacheStore trackCheckTask;
	/**
	 * -1 until onCreate reads the theme id from ThemeHelper.
	 */
	int themeId = -1;
	/**
	 * Created on the first showToast and reused afterwards, so successive mode messages update one
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int displayRotation = -1;

	//  Status text, saved across configuration changes.
	//  ------------------------------------------------
	String statusText;

	//  Playlist.
	//  ---------
	Playlist playlist;

	/**
	 * Decide which context-menu entries are added and acted on. shareMenuEnabled separately
	 * controls the action-bar share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Built once per activity, so the same object goes to bindService and unbindService; Android
	 * unbinds by connection object.
	 */
	private ServiceConnection playerConnection = new PlayerConnection(this);

	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * progressTimer is started by pauseProgressTimer and stopped by showCurrentTime.
	 * progressUpdater is posted on the seek bar one second after updateSeekBar while the service
	 * plays.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressTimerListener(this));
	Runnable progressUpdater = new ProgressUpdater(this);

	boolean blinkVisible = false;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Builds "title (album, artist, year)", dropping empty parts. For example, a title "Song" with
	 * only an artist "X" gives "Song (X)". An untitled item falls back to item.getUri() when that is
	 * non-empty. A null item, or one with nothing set, yields the format string filled with "".
	 */
	private String describeTrack(AudioItem item) {
		String message = "";

		if (item != null) {
			final String title = item.getTitle();
			if (title != null && title.length() > 0) {
				boolean hasAlbum;
				boolean hasArtist;
				boolean hasYear;

				final String album = item.getAlbum();
				hasAlbum = album != null && album.length() > 0;

				final String artist = item.getArtist();
				hasArtist = artist != null && artist.length() > 0;

				final String year = item.getYear();
				hasYear = year != null && year.length() > 0;

				// Example: album "A" and year "1999" without artist give "Song (A, 1999)". An
				// artist, when present, comes between them.
				if (hasAlbum || hasArtist || hasYear) {
					message = title + " (";
					if (hasAlbum) {
						message = message + album;
						if (hasArtist) {
							message = message + ", " + artist;
						}
						if (hasYear) {
							message = message + ", " + year;
						}
					} else if (hasArtist) {
						message = message + artist;
						if (hasYear) {
							message = message + ", " + year;
						}
					} else if (hasYear) {
						message = message + year;
					}
					message = message + ")";
				} else {
					message = title;
				}

				// When item.shouldShareUri() holds, item.getUri() is appended after a space.
				if (item.shouldShareUri()) {
					if (message.length() > 0) {
						message = message + " ";
					}
					message = message + item.getUri();
				}
			} else {
				// Untitled items show only their URI, and shouldShareUri is not consulted.
				final String location = item.getUri();
				if (location != null && location.length() > 0) {
					message = item.getUri();
				}
			}
		}

		// Only a non-empty message is wrapped in listening_to. An empty one is returned as is, so
		// callers can substitute the app title.
		return (message.length() > 0) ? getString(R.string.listening_to, message) : message;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is handed the local playlist before the play intent, so
					// TRACK_INDEX refers to this list.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the index sent is 0.
					intent.putExtra("com.peldatia.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this list, prev and next go through it. Otherwise only
				// the local cursor moves and the list is redrawn, with no playback; no playlist at
				// all shows a toast.
				if (isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio68230.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
				final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(SkipReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio68230.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Two-way toggle: SEQUENTIAL turns shuffle on, and any other mode switches back to
				// SEQUENTIAL.
				final PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode mode = getRepeatMode();

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
				// each new mode.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the row position set in onCreateContextMenu, and the group id selects the
		// action.
		final int position = item.getItemId();

		if (position != -1) {
			// Example: with positionOffset 0, the third row has position 2 and acts on playlist
			// index 2.
			final int index = positionOffset + position;
			final int group = item.getGroupId();
			switch (group) {
			// The sound groups count as handled even with their switch off, so they never reach
			// super.
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// When describeTrack returns empty, the text falls back to the app title, as in
				// buildShareIntent.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String message = describeTrack(audioItem);
							if (message.length() == 0) {
								String appTitle = ThemeHelper.getDisplayName(Audio68230.this, themeId);
								message = getString(R.string.listening_to, appTitle);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(Audio68230.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio68230.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			// Stores the item and opens the progress dialog. onPrepareDialog then starts the fetch
			// task for pendingTrackInfoItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getPlayerType().isLiveStream();
						pendingTrackInfoItem = audioItem;
						this.showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				handled = true;
				break;
			// Groups 11 and 12 download a cacheable, non-live item and differ only in the autoplay
			// flag, true for 11. The explicit-intent path starts AudioCacheService when it is not
			// bound.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.peldatia.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getPlayerType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.peldatia.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Cancelling uses the bound service only; with none bound nothing happens.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both play the track at the computed index.
			case 14:
				playTrackAt(index);
				handled = true;
				break;
			case 15:
				playTrackAt(index);
				handled = true;
				break;
			// Pause and stop act only on the track the service is currently playing from a
			// matching playlist. Autoplay is turned off before the intent is sent.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			// Resets progress to 0. The player itself seeks only when this row is the current
			// track, and the cached progress is cleared whenever the cache service is bound. Rows
			// are redrawn when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isCurrentTrack) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(index).getUri(), 0);
						changed = true;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				// Deletes the cached copy, through the bound service or by starting
				// AudioCacheService with a DELETE intent.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
							final Intent intent = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}

		// Unknown groups, and ids of -1, go to the framework.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// The controls stub is inflated here so the title color can be set on the result. If
		// inflation yields no view, the stub is hidden.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id from music_controls.
			stub.setInflatedId(ViewStub.NO_ID);
			View view = stub.inflate();
			if (view != null) {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's color in place.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color.
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		// Each control is looked up only when not yet set, and every control found routes its
		// clicks to onClick.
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

		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// The theme is read once, and the value is kept across later onCreate calls on the same
		// instance.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = (ListView)getListView();
		registerForContextMenu(listView);

		//  Set background image.
		//  ---------------------
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68230_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// Half-transparent grey (alpha 0x7F) laid over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Records whether a track-info fetch or dialog survives recreation; it decides the load
		// age passed below.
		boolean restoredTrackInfoTask = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending; otherwise it follows showingTrackInfo.
			restoredTrackInfoTask = pendingTrackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// The title is restored before the services reconnect, so the screen does not start
			// blank.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// True only on a fresh start. refreshListAdapter uses it once to decide on autoplay and
		// then clears it.
		startupPending = savedInstanceState == null;

		// While the manager is loading or expanding, its broadcast supplies the playlist, so none
		// is built here.
		if (!Audio68230_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio68230_track_types,
				R.array.Audio68230_track_files
			);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Sent as MAX_AGE_MILLISECS: 24*60*60*1000 = 86,400,000 ms on a normal start, or 0
				// when track info is shown or pending.
				loadPlaylist(!showingTrackInfo && !restoredTrackInfoTask ? 24*60*60*1000 : 0L); // 24 hours
			} else {
				// Non-expandable resources become a playlist right away, and the list is filled at
				// once.
				playlist =
					new PlaylistExpander(this)
						.setPath("Audio68230/playlist_487280_408968_68230")
						.setResources(this, R.array.Audio68230_track_files, R.array.Audio68230_track_titles, R.array.Audio68230_track_descriptions, R.array.Audio68230_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();
				refreshListAdapter(listView);
			}
		} else {
			// On a fresh start during a manager operation the expandable flag is computed here;
			// after recreation it comes from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio68230_track_types,
					R.array.Audio68230_track_files
				);
				needRefreshAction = playlistExpandable;
			}

			// Asks for the spinner again. If the menu is not built yet, showExpandingProgress
			// defers it through refreshInProgress.
			if (Audio68230_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}

		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);
		
		AppHelper.initialize(this);

		// Current rotation of the default display, stored in displayRotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Menu items take info.position (without the offset) as their id; onContextItemSelected adds
	 * positionOffset back. Nothing is added when hasIndex(index) fails.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Converts the row position to a playlist index. Menu items keep the raw position, and
		// onContextItemSelected adds the offset back.
		final int index = info.position + positionOffset;

		// Rows outside the playlist get no entries. A null item still gets the sound and share
		// entries under a generic header.
		if (playlist != null && playlist.hasIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony; the notification and alarm entries do not.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogHelper.buildAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
				.setOnCancelListener(new ResetFlagOnCancelListener(this))
				.create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			// Cancelling this dialog is routed to CancelTaskOnCancelListener with this activity.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// With sharing on, the provider's intent is built from playback at menu creation time. The
		// share case in onOptionsItemSelected builds a fresh intent on each selection.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu is appended after the list menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only while the refresh action is wanted, so showExpandingProgress
		// and hideExpandingProgress can act on it. A spinner requested earlier, recorded in
		// refreshInProgress, is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showExpandingProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		
		super.onDestroy();

		// The info task is cancelled with cancel(true), and the pending item is dropped along with
		// it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		// Image and background drawables are detached and the view reference dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int pos, final long id) {
		// Row position plus positionOffset gives the playlist index; a negative result plays
		// nothing.
		final int position = positionOffset + pos;
		if (position >= 0) {
			playTrackAt(position);
		}
		super.onListItemClick(list, view, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		// Saves the scroll position before expanding, so refreshListAdapter can restore it when
		// the new list arrives.
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// Shuffle items leave handled false, so after the mode is set they still pass on to
		// ThemeHelper and super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only with a playlist. Without one the mode is left
			// unset and the item goes on to ThemeHelper.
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
		// Scrolls so the current item's row is first, turning its playlist index back into a row
		// by subtracting positionOffset. Any other case shows no_current_track.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (isPlayingCurrentPlaylist() && service.hasCurrentTrack()) {
					getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - positionOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(Audio68230.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items not handled above go to ThemeHelper first, then to the framework.
		if (!handled) {
			handled = ThemeHelper.handleOptionsItemSelected(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		
		super.onPause();
		// Scroll position, player state and current index are written on every pause, through
		// savePlaybackPosition.
		savePlaybackPosition();
		configurationRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Each field block shows its heading, divider and text only when that field is
			// non-empty, and hides all three otherwise. The title always shows, with
			// track_has_no_title as its fallback.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScrollView != null) {
							// Scrolling is posted to the scroll view so it runs on a later pass,
							// after the dialog's content has been set.
							trackInfoScrollView.post(new ScrollToViewRunnable(this, trackInfoScrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				// Stream items use StreamInfoTask, assets read an asset descriptor,
				// and all others go through FileInfoTask. trackInfoTask is kept so onDestroy can
				// cancel it.
				if (audioItem.getPlayerType().isLiveStream()) {
					// Live streams use StreamInfoTask with an ArtCallback, while other items get a
					// TrackInfoCallback below.
					pendingTrackInfoItem = audioItem;
					ArtCallback callback = new ArtCallback(this, audioItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					pendingTrackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;

						try {
							String basePath = audioItem.getUri();
							// Asset paths get the playlist folder as a prefix when there is one.
							// Example: folder "a" and URI "b.mp3" open "a/b.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							String path = basePath;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + basePath;
							}

							assetTask.execute(getAssets().openFd(path));
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoUpdateRunnable(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;

						fileTask.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new ToastOnTrackInfoFailure(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			final SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				final PlaylistMode mode = getPlaylistMode();

				int id;
				// Checks the submenu entry that matches the stored mode. Any mode other than
				// SEQUENTIAL checks shuffle_mode_on.
				if (mode == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}

				MenuItem item = shuffleMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		final MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();

			if (repeatMenu != null) {
				final RepeatMode mode = getRepeatMode();

				int id;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				// Any other repeat value checks repeat_mode_off.
				default:
					id = R.id.repeat_mode_off;
					break;
				}

				MenuItem item = repeatMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed. An EXPANDED status triggers a new expansion,
		// SAVED reloads with the one-day age, and other statuses do nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			
			PlaylistStatus status = Audio68230_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000); // 24 hours;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it to the list view.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list scroll is applied once and then dropped, so a later resume does not jump
		// back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here on a configuration change and cleared again in onPause.
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);

		// Also kept in the field; onRestoreInstanceState replaces it with the bundle's copy.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		// Written only when non-null, so onCreate reads null back when no fetch was pending.
		if (pendingTrackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		state.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			final ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				// The scroll offset is captured only while the dialog shows; otherwise the last
				// captured trackInfoScrollY is not written to the bundle.
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		// refreshInProgress is saved under StartProgressWhenActionReady, the same key onCreate
		// reads it from.
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBar bar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(bar, themeId);

		// The player type is re-read on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		//  Service starting/binding.
		//  -------------------------

		if (serviceBound == false && bindRequested == false) {
			// Binding is requested at most once until onStop resets both flags. The cache service
			// on the next statement is bound on every start.
			bindRequested = true;
			Intent intent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		//  Register broadcast receiver.
		//  ----------------------------

		if (audioServiceReceiver == null) {
			// The filter lists every action AudioServiceReceiver handles.
			final IntentFilter intentFilter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.peldatia.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio68230$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.peldatia.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio68230$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.peldatia.Audio68230.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio68230$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		//  Update UI.
		//  ----------

		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		//  Save playlist.
		//  --------------

		if (playlistExpandable) {
			// An expandable playlist is saved on stop unless Audio68230_PlaylistManager.isSavingOrExpanding(this)
			// holds.
			if (!Audio68230_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// A running loadTask is cancelled with cancel(true) and dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		//  Service unbinding.
		//  ------------------

		if (serviceBound || bindRequested) {
			// Player unbinding mirrors onStart's flags. The cache connection is unbound on every
			// stop, as onStart binds it on every start.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);

		//  Unregister broadcast receiver.
		//  ------------------------------

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are cleared so the next setTrackTitle or updateSeekBar finds them again.
		trackTitleView = null;
		seekBar = null;

		// Removes any spinner and clears refreshInProgress, so a later onCreateOptionsMenu does
		// not replay it.
		hideExpandingProgress();

		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}


	
	/**
	 * Requires mounted external storage and a valid index. Live streams get the
	 * live-stream message, and the ringtone type is refused without telephony. Otherwise
	 * SetRingtoneService is started, and its result comes back to SetRingtoneReceiver.
	 */
	private void setAsRingtone(final int index, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				// An out-of-range index leaves selectedItem null, which is reported as
				// error_could_not_get_selected_item.
				if (playlist.hasIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null) {
					if (selectedItem.getPlayerType().isLiveStream()) {
						String typeString = ringtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", selectedItem);
						// The playlist folder is sent alongside the item.
						String folder = playlist.getFolder();
						serviceIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", folder);
						serviceIntent.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", type);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// ringtoneTypeName throws for any type other than the three RingtoneManager constants.
			String typeString = ringtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio68230_PlaylistManager to load Audio68230_playlist.json with the given age limit.
	 * Nothing is returned here; PlaylistManagerReceiver reacts to the manager's broadcasts.
	 */
	private void loadPlaylist(final long maxOfflineAge) {
		Intent loadIntent = new Intent("com.peldatia.Audio68230.PlaylistManager.action.LOAD", null, this, Audio68230_PlaylistManager.class);
		loadIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68230_playlist.json");
		loadIntent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxOfflineAge);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use, and afterwards only swaps the adapter's playlist, so the
	 * list view keeps one adapter for the activity's life.
	 */
	final void refreshListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68230);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
			if (activityPreferences != null) {
				int listIndex = activityPreferences.getInt("listIndex", 0);
				int listTop = activityPreferences.getInt("listTop", 0);
				// listIndex and listTop come from savePlaybackPosition. Both default to 0, the top
				// of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs once per fresh start, after both the playlist and the service exist. A pending
			// service autoplay restarts at track 0, and an enabled autoplay restarts only when the
			// service holds a different list.
			if (startupPending && playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist());
				if (audioService.isAutoPlayPending()) {
					playTrackAt(0);
				} else if (audioService.isAutoPlayEnabled() && !matches) {
					playTrackAt(0);
				}
				startupPending = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(final PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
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

	/**
	 * Applies the mode to the local playlist and to the service's playlist. The service's playlist
	 * is shuffled again only when audioPlaylist.matches(playlist) is false.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Shuffles each time SHUFFLE is applied, even when the mode was already SHUFFLE.
				playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean shouldShuffle = true;
				if (playlist != null) { 
					// A service playlist that matches the local one is not shuffled again, because
					// the local playlist was just shuffled above.
					boolean equal = audioPlaylist.matches(playlist);
					shouldShuffle = !equal;
				}
				if (shouldShuffle) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Stored under PLAYLIST_MODE, the key getPlaylistMode reads first.
		SharedPreferences audioPreferences = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes before returning.
				editor.commit();
			}
		}

		// Menu callers pass null, so mode changes from the menu show no toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(final RepeatMode mode) {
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

	/**
	 * Sets the mode on the service directly and on the local playlist, updates the icon, stores
	 * REPEAT_MODE, and toasts a non-empty message.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences audioPreferences = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			// Created with empty text on first use; each later call only replaces the text and
			// shows it again.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	final void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when the caller reports playing and the service holds this playlist.
		// Example: playback of another list keeps play visible.
		boolean buttonsReversed = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (buttonsReversed) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (buttonsReversed) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns true if the cache service holds a local copy of the given track.
	final boolean isTrackCached(final String uri) {
		// A null cache service, or a null or empty URI, yields false without asking for a path.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the local cursor, pushes the playlist to the service with autoplay off, then sends a
	 * play intent carrying the index.
	 */
	final void playTrackAt(final int index) {

		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter item only gates playback. A null item or no service leaves just the local
		// cursor moved.
		AudioItem selection = (AudioItem)getListAdapter().getItem(index);
		if (selection != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.peldatia.extra.TRACK_INDEX", index);
			startService(intent);

			// The title view is dropped so updateSeekBar takes the title from the service again.
			trackTitleView = null;
			// When not yet bound, the play intent doubles as the bind intent; otherwise the seek
			// bar refreshes at once.
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping the
	// service's current track and playback state when they still apply.
	final void updateServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds this activity's own playlist object, no index matching is
				// done; only the state is copied.
				if (servicePlaylist != playlist) {
					// A service list that does not match the new one is left alone, and the new
					// list is not pushed.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					// -1 means no current track. The service's current item is then looked up in
					// the new playlist, first as an item and then by its URI.
					if (currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						// Example: the service's index 3 points at a different item than the one
						// playing. The playing item is searched for in the new list, found at 5,
						// and 5 becomes the new list's current index.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// The index is applied only when hasIndex(currentTrack) accepts it, so a -1 is never
					// set.
					if (newPlaylist.hasIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// Copies the service's playback state onto the new list before it is handed over.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTimeText(final String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int type) {
		String typeString = "";

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeString = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeString = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeString = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeString;
	}

	final void setCurrentTimeText(final String timeText) {
		// Found lazily; before the view exists the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	final void setTrackTitle(final String title) {
		// statusText changes even when the view is missing, so the text is still saved and
		// compared by the receivers.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a fresh local playlist, stores it as the manager's current playlist, and asks the
	 * manager to expand it from the resource arrays and save the result. The spinner shows until
	 * PLAYLIST_EXPANDED or an expansion ERROR arrives.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.peldatia.Audio68230.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68230_PlaylistManager.class);
		Playlist localPlaylist = new PlaylistExpander(this)
			.setPath("Audio68230/playlist_487280_408968_68230")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setTag(getClass().getName())
			.build();
		if (localPlaylist != null) {
			// The playlist travels through this static setter; the intent carries only resource
			// ids, the file name and the save flag.
			Audio68230_PlaylistManager.setCurrentPlaylist(localPlaylist);
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68230_track_files);
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68230_track_titles);
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68230_track_descriptions);
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68230_track_types);
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68230_playlist.json");
			expandIntent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showExpandingProgress();
		} else {
			Toast.makeText(Audio68230.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The stored preference wins, and OFF is used when nothing is stored. The playlist or service
	 * mode is used only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode currentMode = null;
	
		SharedPreferences audioPreferences = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (audioPreferences != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode.
			currentMode = RepeatMode.valueOf(audioPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (currentMode == null) {
			if (playlist != null) {
				currentMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				currentMode = audioService.getRepeatMode();
			} else {
				currentMode = RepeatMode.OFF;
			}
		}

		return currentMode;
	}

	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode currentMode = null;

		SharedPreferences audioPreferences = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (audioPreferences != null) {
			currentMode = PlaylistMode.valueOf(
				audioPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name())
			);
		}

		if (currentMode == null) {
			if (playlist != null) {
				currentMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				currentMode = audioService.getPlaylistMode();
			} else {
				currentMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return currentMode;
	}

	private void savePlaybackPosition() {
		// Example: first visible row 4, scrolled up by 12 px, stores listIndex 4 and listTop -12,
		// which setSelectionFromTop restores.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();

		SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
		if (activityPreferences != null) {
			SharedPreferences.Editor editor = activityPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// State and current index are written only when a playlist exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service whose playlist matches the local one; matches, not object
	 * identity, decides.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (playlist.matches(audioPlaylist)) {
				result = true;
			}
		}

		return result;
	}

	// Makes the current time visible again and resets the progress timer.
	final void showCurrentTime() {
		// Needs timeCurrentView to be found already; before setCurrentTimeText first runs, this
		// does nothing.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		boolean telephony = false;

		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none.
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			telephony = true;
		} else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			telephony = true;
		}

		return telephony;
	}

	/**
	 * While the service reports a current track, its text is used unless it is the no_track
	 * placeholder, with the station's URI appended when shouldShareUri() holds. Otherwise the local current
	 * track is described. An empty result falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String legacyText = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (legacyText != null && legacyText.length() > 0 && !legacyText.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, legacyText);
			}

			AudioItem stationItem = audioService.getCurrentItem();
			if (stationItem != null && stationItem.shouldShareUri()) {
				if (message.length() > 0) {
					message = message + " ";
				}
				message = message + stationItem.getUri();
			}
		} else {
			// A current index of -1 means no current track, so the message stays empty and the
			// app-title fallback applies.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				String fullMessage = describeTrack(audioItem);
				message = fullMessage;
			}
		}

		if (message.length() == 0) {
			String appTitle = ThemeHelper.getDisplayName(this, themeId);
			message = getString(R.string.listening_to, appTitle);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}

	private void showExpandingProgress() {
		// Without a menu item yet, the request is remembered and replayed by onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	// Resets the seek bar and the current time display.
	final void resetProgress() {
		if (seekBar == null) {
			// Found lazily, as onStop may have nulled it.
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	final void hideExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		// Cleared in both cases, so a deferred spinner is dropped too.
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// Found again on every call, since onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);

				boolean hasCurrent = audioService.hasCurrentTrack();
				if (hasCurrent) {
					seekBar.setMax(audioService.getDuration());
					// A null title view, after onStop or playTrackAt, is the cue to take the
					// service's now-playing text.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					// A position of -1 shows 0 and 0:00; the total time treats -1 the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.formatTime(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormat.formatTime(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// progressUpdater is scheduled 1000 ms later while audioService.isPlaying() holds.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is installed on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disabled whenever no service is bound or it holds another playlist.
				seekBar.setEnabled(false);
			}
		}
	}
	
	//  Save playlist.
	//  --------------

	final void savePlaylist() {
		// Publishes the current playlist through the manager's static slot and asks the manager to
		// write Audio68230_playlist.json.
		Intent saveIntent = new Intent("com.peldatia.Audio68230.PlaylistManager.action.SAVE", null, this, Audio68230_PlaylistManager.class);
		saveIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68230_playlist.json");
		Audio68230_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	final void pauseProgressTimer() {
		// Starts progressTimer; showCurrentTime stops it.
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void updateModeIndicators() {
		// The icons follow the stored preferences, not the playlist's own modes.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

}
