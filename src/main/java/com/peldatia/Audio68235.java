/*
 * Shows a fixed audio playlist as a list with play, pause, skip, shuffle and repeat controls, and
 * drives a separately bound audio service and audio cache service. The playlist is either built at
 * once from string-array resources or, when expandable, requested from a playlist manager service
 * that loads a saved JSON copy or expands the resources in the background and answers by
 * broadcast. Three receivers registered in onStart and removed in onStop write back into this
 * activity's package-private fields, which form the state they share with it. Playback commands
 * are mostly sent as startService intents with actions taken from the bound service, and playback
 * changes come back as broadcasts. Shuffle and repeat modes live in shared preferences and are
 * read again whenever they are needed.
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
import android.content.res.AssetManager;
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

public class Audio68235 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstRun = true;
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	/**
	 * The playlist this screen lists. The audio service may hold a different one;
	 * isPlayingPlaylist compares the two with matches.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	/**
	 * Looked up again by updateSeekBar and cleared in onStop, so any holder must check it for
	 * null.
	 */
	SeekBar seekBar;
	
	// The list state is kept from onRestoreInstanceState until it is applied in onResume.
	private Parcelable listState;

	/**
	 * True when the playlist is expandable; decides in onCreateOptionsMenu whether the refresh
	 * item stays in the menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress is asked for before the refresh item exists; onCreateOptionsMenu
	 * shows the progress once the item is found.
	 */
	private boolean progressPending;
	
	/**
	 * Marks a playlist that goes through the playlist manager; onCreate, onRestart and onStop only
	 * load, expand or save when it holds.
	 */
	private boolean playlistExpandable;

	private boolean retainingInstance;
	
	/**
	 * Item whose track info is being fetched. onPrepareDialog starts the fetch for it, and it is
	 * saved in the instance state so a recreated screen can fetch again.
	 */
	AudioItem pendingItem;
	
	private View trackInfoView;
	/**
	 * True while the track info dialog should show its fields; restored from the instance state in
	 * onCreate.
	 */
	boolean showingTrackInfo;
	
	// The track info state is saved across configuration changes.
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog's scroll view, captured in onSaveInstanceState and
	 * applied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once.
	 */
	int themeId = -1;

	// Added to list positions to turn them into playlist indices.
	private int listOffset;
	
	/**
	 * Null until onCreateOptionsMenu finds it, and null for good when refresh is not offered; the
	 * show and hide methods then only change progressPending.
	 */
	private MenuItem refreshMenuItem;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is reused, so a new message replaces the text of the same toast instead of adding
	 * another.
	 */
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * Set when a bind has been requested, so onStart does not bind a second time while the
	 * connection is still pending. onStop unbinds when either flag is set and clears both.
	 */
	private boolean bindPending = false;
	/**
	 * Binding completes asynchronously, so this is null until a connection supplies it; it is
	 * cleared again in onDestroy, and code here tests it before use.
	 */
	AudioService audioService;

	/**
	 * These flags gate context-menu entries both when the menu is built and when a selection is
	 * handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	AsyncLoadTask infoLoadTask;
	boolean blinkVisible;
	AudioCacheService audioCacheService;
	/**
	 * Last text passed to setTrackTitle. It is kept in the instance state, and the audio service
	 * receiver compares it with the no-track text.
	 */
	String statusText;
	
	AsyncLoadTask pendingArtLoad;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheUpdateTask2 pendingTask;
	
	private Audio68235$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio68235$AudioServiceReceiver audioServiceReceiver;
	private Audio68235$SetRingtoneReceiver setRingtoneReceiver;
	
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	// Context menu group ids.
	private static final int RINGTONE_TYPE = 1;
	private static final int NOTIFICATION_SOUND_TYPE = 2;
	private static final int ALARM_SOUND_TYPE = 3;
	private static final int SHARE_TYPE = 4;
	private static final int TRACK_INFO_TYPE = 6;
	private static final int PRELOAD_ALL_TYPE = 11;
	private static final int PRELOAD_RANGE_TYPE = 12;
	private static final int STOP_PRELOAD_TYPE = 13;
	/**
	 * Both PLAY_TRACK_TYPE and PRELOAD_TYPE start playback of the chosen row.
	 */
	private static final int PLAY_TRACK_TYPE = 14;
	private static final int PRELOAD_TYPE = 15;
	private static final int PAUSE_TYPE = 16;
	private static final int STOP_TYPE = 17;
	private static final int RESTART_TYPE = 18;
	private static final int REMOVE_FROM_CACHE_TYPE = 19;
	
	boolean cacheBound = false;
	
	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's looper;
	 * used to defer dialog follow-ups out of onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	
	private int lastRotation = -1;

	private ServiceConnection playerConnection = new PlayerServiceConnection3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	/**
	 * Started when playback pauses and stopped in the other playback states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * Posted one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Builds "title (album, year, artist)" and appends the URI when shouldShareUri holds, then wraps
	 * the result in listening_to. For example, title "Song", album "A", year "1999" and no
	 * artist give "Song (A, 1999)". A null item gives an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			// Without a title the URI stands in alone; album, year, artist and shouldShareUri are
			// then not consulted.
			if (nowPlayingText == null || nowPlayingText.length() <= 0) {
				nowPlayingText = item.getUri();
				if (nowPlayingText == null || nowPlayingText.length() <= 0) {
					nowPlayingText = "";
				} else {
					nowPlayingText = item.getUri();
				}
			} else {
				String album = item.getAlbum();
				String year = item.getYear();
				String shoutCast = item.getArtist();
				
				// Separators go only between parts that exist: album "A" and artist "B" without a
				// year give " (A, B)"; a year alone gives " (1999)".
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasShoutCast = shoutCast != null && shoutCast.length() > 0;
				
				if (hasAlbum || hasYear || hasShoutCast) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
						if (hasShoutCast) {
							nowPlayingText += ", " + shoutCast;
						}
					} else if (hasYear) {
						nowPlayingText += year;
						if (hasShoutCast) {
							nowPlayingText += ", " + shoutCast;
						}
					} else if (hasShoutCast) {
						nowPlayingText += shoutCast;
					}
					nowPlayingText += ")";
				}
				
				// With a title, a shared URI follows after one space, e.g. "Song (A) uri"; the
				// listening_to wrapper is then applied to the whole string.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
		}
		
		// An empty result is returned unwrapped, so callers can test for length 0 and fall back to
		// the feed name.
		return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : nowPlayingText;
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for a ringtone, the device has telephony; each failed check
	 * shows its own toast. Otherwise the item, the playlist folder and the type go to
	 * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.hasIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getPlayerType().isLiveStream()) {
						// Callers pass only the three RingtoneManager types, so getTypeLabel does
						// not throw here.
						String typeLabel = getTypeLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(this, SetRingtoneService.class);
						serviceIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
			String typeLabel = getTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(long maxAgeMilliseconds) {
		// Asks the playlist manager to load the saved playlist if it is not older than the given age.
		Intent intent = new Intent("com.peldatia.Audio68235.PlaylistManager.action.LOAD", null, this, Audio68235_PlaylistManager.class);

		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68235_playlist.json");
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver turns the
		// second into an expansion.
		intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		
		startService(intent);
	}
	
	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then scrolls to the
	 * position saveListPosition stored. On a fresh start it also starts track 0 once the service
	 * is known: when the service is stopped, or paused on another playlist. A service paused on
	 * this same playlist keeps its place, and a playing one is left alone. The flag is cleared
	 * after the check, so this happens at most once per creation.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68235));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 scroll to the top of the list when nothing has been saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
						
			if (pendingListScroll && playlist != null && audioService != null) {
				boolean servicePlaylistIsSame = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped()
						|| (audioService.isPaused() && !servicePlaylistIsSame)) {
					playTrack(0);
				}
				
				pendingListScroll = false;
			}
		}
	}
	
	/**
	 * True only for a fresh create; refreshList consumes it once both the playlist and the service
	 * exist.
	 */
	boolean pendingListScroll;

	/**
	 * A mode other than SEQUENTIAL or SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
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
	 * Applies the mode to the screen's playlist and to the service's playlist, then to the
	 * indicator and preferences. When the service's playlist matches this one it is not shuffled a
	 * second time; a different playlist held by the service is shuffled on its own. A null or
	 * empty message, as passed from the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist == null ? true : !servicePlaylist.matches(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The mode is also stored in the preferences so that newly built playlists use it.
		SharedPreferences prefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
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
	 * Pushes the mode to the service, to the screen's playlist and to preferences; getRepeatMode
	 * reads it back from preferences, so later cycling through the repeat button starts from this
	 * value.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void showToast(String message) {
		if (message == null || message.length() <= 0) {
			return;
		}
		
		// Created on first use with empty text; later calls only change its text and show it
		// again.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
	
	/**
	 * Shows exactly one of the two buttons: pause only when playing is true and this screen's
	 * playlist is the service's. A service playing another screen's list leaves the play button
	 * showing here even while it plays.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean switchToPauseButton = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (switchToPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (switchToPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns true if the given URI has already been downloaded to the audio cache.
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is empty; otherwise the cache
		// service maps the URI to a file path and its existence decides.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Moves the playlist to the row, hands the playlist to the service and starts the play action
	 * with the index as TRACK_INDEX. The title view reference is dropped so the next updateSeekBar
	 * reloads the title from the service. Without a bound connection the same intent is used to
	 * bind and bindPending blocks a second bind in onStart; with one, the seek bar is refreshed at
	 * once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
	    	playlist.setCurrentIndex(position);
		}
		
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			
			audioService.setAutoPlay(false);

			Intent serviceIntent = new Intent(
				   audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.peldatia.extra.TRACK_INDEX", position);

			startService(serviceIntent);
			
			trackTitleView = null;
			
			if (!serviceBound) {
				bindPending = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this screen's playlist object, no index matching
				// is done; only the playback state is copied.
				if (oldPlaylist != playlist) {
					// A service playing an unrelated playlist is left alone and receives nothing.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int oldTrackIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept only if the item there is still the service's current
					// item; otherwise the current item is looked up in the new list, first as an
					// item and then by URI. Example: old index 3 now holds another item and the
					// current item sits at 5 in the new list, so index 5 is used; if it is not
					// found, -1 fails hasIndex and the new list keeps its own index.
					if (oldTrackIndex == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(oldTrackIndex),
						audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							oldTrackIndex = newPlaylist.indexOf(currentTrack);
							if (oldTrackIndex == -1) {
								oldTrackIndex = newPlaylist.indexOf(currentTrack.getUri());
							}
						} else {
							oldTrackIndex = -1;
						}
					}
					
					if (newPlaylist.hasIndex(oldTrackIndex)) {
						newPlaylist.setCurrentIndex(oldTrackIndex);
					}
				}
				
				// The playback state is copied whenever the service had a playlist, matched or
				// identical.
				newPlaylist.setState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeLabel;
	}
	
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * statusText is updated even when no title view is found, so the text still reaches the
	 * instance state and the receivers.
	 */
	final void setTrackTitle(String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}
	
	/**
	 * Builds a playlist from the path and the current modes and makes it the manager's current
	 * playlist, while the four track resource arrays travel in the intent. The manager is asked to
	 * expand and then save it, and the refresh progress starts; PLAYLIST_EXPANDED or ERROR later
	 * hides it. If building fails, a toast appears and the list is rebuilt from whatever playlist
	 * the screen already has.
	 */
	final void expandPlaylist() {
		// Expands the playlist in the background.
		Intent intent = new Intent("com.peldatia.Audio68235.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68235_PlaylistManager.class);

		Playlist playlist =
				new PlaylistExpander(this)
						.setPath("Audio68235/playlist_487280_408968_68235")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();
		if (playlist != null) {
			Audio68235_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68235_track_files);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68235_track_titles);
			intent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68235_track_descriptions);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68235_track_types);

			intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68235_playlist.json");

			intent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		} else {
			// Report the error then recreate the list.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Reads the mode saved by setRepeatMode, OFF when none is saved; a stored name that is not a
	 * RepeatMode constant makes valueOf throw. If no mode is obtained, the playlist's mode, then
	 * the service's, then OFF is used.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and the fallback.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private void saveListPosition() {
		// The list position is saved as the index of the top item and the distance in pixels from the top of
		// the list view to the top of that row.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// A list without child rows saves offset 0. Example: row 12 first visible with its top 30
		// px above the list saves 12 and -30, which setSelectionFromTop in refreshList restores.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// The playlist's state and current index are recorded too, but only when a
				// playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
	
	/**
	 * Gate used by most playback UI: true only when the service and the playlist both exist and
	 * the service's playlist matches this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony, so only a reported
		// PHONE_TYPE_NONE hides the ringtone entry and blocks setting a ringtone.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}
	
	/**
	 * Play hands the playlist to the service and starts at the playlist's current index, or 0
	 * without a playlist. Prev and next go through the service only when it plays this playlist;
	 * otherwise they just move this playlist's cursor and redraw the rows so the marked row
	 * follows. Shuffle toggles between its two modes and repeat cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View button) {
		if (button != null) {
			int viewId = button.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.peldatia.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
						   audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
						   audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(SkipReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getShuffleMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Item ids are list positions, set in onCreateContextMenu, so listOffset turns them
			// back into playlist indices; the group id picks the action.
			int position = listOffset + itemId;

			switch (item.getGroupId()) {
				case RINGTONE_TYPE:
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case NOTIFICATION_SOUND_TYPE:
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ALARM_SOUND_TYPE:
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case SHARE_TYPE:
					if (shareEnabled) {
						Intent intent = null;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareString = buildNowPlayingText(audioItem);

								// If the listening to message is empty, send the name of the feed.
								if (shareString.length() == 0) {
									shareString = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
								}

								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareString);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case TRACK_INFO_TYPE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getPlayerType().isLiveStream();
							pendingItem = audioItem;
							// onPrepareDialog reads pendingItem and starts the metadata fetch when
							// the progress dialog appears.
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					
					break;
				case PRELOAD_ALL_TYPE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// Only cacheable, non-live items are preloaded. The two preload
							// actions differ only in the flag passed as the third download
							// argument, which is sent as AUTOPLAY when the cache service is not
							// bound.
							if (audioItem.isCacheable()
									&& !audioItem.getPlayerType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									// Without a bound cache service the request is sent as an
									// intent, which starts that service.
									Intent intent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.peldatia.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case PRELOAD_RANGE_TYPE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioItem.isCacheable()
									&& !audioItem.getPlayerType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.peldatia.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case STOP_PRELOAD_TYPE:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case PLAY_TRACK_TYPE:
					playTrack(position);
					break;
				case PRELOAD_TYPE:
					playTrack(position);
					break;
				case PAUSE_TYPE: 
					if (audioService != null && playlist != null) {
						// Pause and stop act only on the row that is the current track while the
						// service plays this playlist; any other row does nothing.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}

					break;
				case STOP_TYPE: 
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);

							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}

					break;
				case RESTART_TYPE:
					if (audioService != null && playlist != null) {
						// Restart seeks the playing track to 0 and resets its cached progress; for
						// any other row only the cached progress is reset, which needs the cache
						// service. Rows are redrawn only when one of these happened.
						boolean preloadSuccessful = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							}
							preloadSuccessful = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(position).getUri(), 0);
							preloadSuccessful = true;
						}
						
						if (preloadSuccessful) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					break;
				case REMOVE_FROM_CACHE_TYPE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.peldatia.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// An unknown group, like an item id of -1, is left to the superclass.
					return super.onContextItemSelected(item);
			}
	
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the player controls, wires click listeners, applies the theme and background and
	 * restores the saved state. It then gets the playlist in one of three ways: ask the manager to
	 * load it (expandable), build it at once from the resources (not expandable), or, when the
	 * manager is already busy, wait for the broadcast it will send. The receivers that catch those
	 * broadcasts are registered later, in onStart.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids declared inside the inflated layout, so the play, pause and
			// title lookups below still find their views.
			playerControlsStub.setInflatedId(ViewStub.NO_ID);
			View controlView = playerControlsStub.inflate();
			if (controlView == null) {
				playerControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						int trackColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(trackColor);
					} catch(IllegalArgumentException ex) {
						// An unparsable color keeps the default text color.
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		
		// The theme is resolved only once; a value already set is kept.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68235_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int backgroundFrostingColor = 0x7f333333;
			frostingView.setBackgroundColor(backgroundFrostingColor);
		}
		
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// Track info counts as restored when its dialog was showing or its fetch was still
			// pending.
			restoringTrackInfo = showingTrackInfo || pendingItem != null;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// A null status text leaves the title as the layout set it.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may jump to the first track once the list is filled.
		pendingListScroll = savedInstanceState == null;

		// A busy manager gets no new request. Only a fresh start works out expandability here; a
		// restored screen keeps the flags read from its saved state.
		if (!Audio68235_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio68235_track_types,
				R.array.Audio68235_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// A saved playlist up to a day old is reused, unless track info is being restored.
				long age = 24 * 60 * 60 * 1000;
				// The default age of 24*60*60*1000 is 86,400,000 ms; 0 replaces it while track
				// info is being restored.
				if (showingTrackInfo || restoringTrackInfo) {
					age = 0;
				}
				
				loadPlaylist(age);
			} else {
				// A non-expandable playlist is built from the resource arrays right here and
				// listed at once, without the manager.
				playlist =
					new PlaylistExpander(this)
						.setPath("Audio68235/playlist_487280_408968_68235")
						.setResources(this, R.array.Audio68235_track_files, R.array.Audio68235_track_titles, R.array.Audio68235_track_descriptions, R.array.Audio68235_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();

				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio68235_track_types,
					R.array.Audio68235_track_files);
			}
			// An expansion already running shows the refresh progress, or marks it pending until
			// the menu exists.
			if (Audio68235_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onCreate(this);

		AppHelper.initialize(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Entries are offered only for a valid playlist row. Each entry's item id is the list
	 * position, so onContextItemSelected can add listOffset again. Track info needs a non-null
	 * item and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.hasIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_TYPE, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled
					&& hasTelephony()) {
				menu.add(RINGTONE_TYPE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(NOTIFICATION_SOUND_TYPE, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(ALARM_SOUND_TYPE, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_TYPE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogHelper.buildAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG:
				// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
							 .setTitle(R.string.track_info_dialog_title)
							 .setView(trackInfoView)
							 .setPositiveButton(
								 android.R.string.ok, new DismissOnClickListener22(this))
							 .setOnCancelListener(
								 new DismissOnCancelListener22(this))
							 .create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				dialog = new ProgressDialog(this);
				String getTrackInfoMessage = getString(R.string.getting_track_info);
				((ProgressDialog) dialog).setMessage(getTrackInfoMessage);
				((ProgressDialog) dialog).setIndeterminate(true);
				
				((ProgressDialog) dialog).setOnCancelListener(
						new CancelLoadOnCancelListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// Set the intent for the share menu item if it's enabled, else remove the item.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects the now-playing state at the moment the menu is
					// created.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for an expandable playlist; otherwise refreshMenuItem
		// stays null and the progress methods only change progressPending.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			// If we have a progress pending, go ahead and set the indeterminate
			// progress now that we have the refreshMenuItem.
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info fetch and drops the references to the service, the pending item and
	 * the background drawable. The service connections themselves are released in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative playlist index is ignored, while the superclass still sees the click.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items do not set consumed, so after being applied they still pass to ThemeHelper
	 * and the superclass. goto_current_track scrolls to the service's current item less listOffset
	 * when this playlist is playing and has a current track; otherwise it shows a toast.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(
					  audioService.getStopAction(), null, this, audioService.getClass()));
				}
				consumed = true;
				break;
			case R.id.refresh:
				saveListPosition();
				// The position is saved first so refreshList can restore it when the expanded
				// playlist arrives.
				expandPlaylist();
	
				consumed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
			  		consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
			  		consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
					if (isPlayingPlaylist() && service.hasCurrentTrack()) {
						getListView().setSelection(playlist.indexOf(service.getCurrentItem()) - listOffset);
						consumed = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				consumed = true;
				
				break;
		}
		
		if (consumed || ThemeHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item)) {	
			return true;	
		}	
		
		return false;
	}
	
	@Override protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();
		
		// Save the list position so it can be restored later.
		saveListPosition();

		// Reset here; only onRetainNonConfigurationInstance sets it.
		retainingInstance = false;
	}
	
	/**
	 * For the track info dialog, each optional field's heading, line and text are shown only when
	 * its value is non-empty, and a missing title shows track_has_no_title. For the progress
	 * dialog, the fetch for pendingItem starts here: live streams through StreamInfoTask, assets
	 * through an opened asset descriptor and other items through FileInfoTask. The running task is
	 * kept in infoLoadTask so onDestroy can cancel it.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				// The same show-or-hide pattern repeats for the album, year, shoutcast and
				// description fields.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll position is applied after layout.
							scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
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
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				if (item.getPlayerType().isLiveStream()) {
					pendingItem = item;
					
					TrackMetadataCallback metadataLoadedHandler = new TrackMetadataCallback(this, item);
					StreamInfoTask task = new StreamInfoTask(metadataLoadedHandler);
					infoLoadTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;

					TrackDetailsCallback metadataLoadedHandler = new TrackDetailsCallback(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(metadataLoadedHandler);
						infoLoadTask = task;

						try {
							String audioFile = item.getUri();
							AssetManager assetManager = getAssets();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							// The playlist folder is joined in front when non-empty: folder
							// "audio" and file "a.mp3" give "audio/a.mp3"; with no folder the bare
							// URI is opened.
							String fileName = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + audioFile : audioFile;
							
							task.execute(assetManager.openFd(fileName));
						} catch (IOException ex) {
							ex.printStackTrace();
							
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(metadataLoadedHandler);
						infoLoadTask = task;
						task.execute(item.getUri());
					}					
				}
			} else {
				// With no pending item, nothing is fetched and a failure toast is posted.
				if (handler != null) {
					handler.post(new TrackInfoFailureToast(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entry that matches the saved modes; any shuffle mode other than
	 * SEQUENTIAL checks the on entry.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int id;
				switch (getShuffleMode()) {
					case SEQUENTIAL: 
						id = R.id.shuffle_mode_off;
						break;
					default:
						id = R.id.shuffle_mode_on;
						break;
				}
				MenuItem selectedItem = shuffleModeMenu.findItem(id);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeMenu != null) {
				int id;
				switch (getRepeatMode()) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem selectedItem = repeatModeMenu.findItem(id);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only an expandable playlist is refreshed here, based on the manager's last recorded
		// status; statuses other than the two below do nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			PlaylistStatus status = Audio68235_PlaylistManager.readStatus(this);
			
			// Expand again after an expansion, reload after a save.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long age = 24 * 60 * 60 * 1000;
				loadPlaylist(age);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, where it is applied to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the list position
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so the saved position is applied only once, not on every resume.
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here must match those read in onCreate and onRestoreInstanceState. The
	 * scroll position is written only while the dialog shows its fields; otherwise onCreate falls
	 * back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service unless a bind is open or pending, binds the cache service every
	 * time and registers the three receivers if they are not registered yet; onStop undoes each
	 * step. updateSeekBar runs last so the controls match whatever service state is already
	 * available.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent serviceIntent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			filter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			filter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			filter.addAction("com.peldatia.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio68235$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.peldatia.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio68235$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.peldatia.Audio68235.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio68235$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}

	/**
	 * Mirrors onStart. An expandable playlist is saved unless the manager is already saving or
	 * expanding it, then pendingTask is cancelled, both services are unbound, the receivers are
	 * unregistered and the view references dropped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist only if the PlaylistManager isn't already saving or expanding it.
		if (playlistExpandable && !Audio68235_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound || bindPending) {
			// A bind that was requested but has not connected is unbound too; both flags are reset
			// so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}
		// Unbound unconditionally, matching the unconditional bind in onStart.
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

		// Null references to views.
		trackTitleView = null;
		seekBar = null;
		
		// With the receivers gone, the manager's answer can no longer reach this screen; onRestart
		// requests the playlist again from the manager's saved status.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	final void hideRefreshProgress() {
		// Stop the refresh progress
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag stops onCreateOptionsMenu from showing the progress later.
		progressPending = false;
	}

	private void showRefreshProgress() {
		// Without a refresh item yet, the progress is shown once the menu is created.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Looks the seek bar up on every call because onStop clears it. It is enabled only while this
	 * playlist is the service's. Once the track is prepared, the maximum is the duration and the
	 * progress, current time and total time come from the service, with -1 from either getter
	 * shown as 0:00. While playing, progressUpdater is posted after 1000 ms.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					// playTrack clears the title view, so the title is reloaded from the service
					// only after a track was started here.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.formatTime(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormat.formatTime(dur));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener2(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		// Save the expanded playlist.
		Intent intent = new Intent("com.peldatia.Audio68235.PlaylistManager.action.SAVE", null, this, Audio68235_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68235_playlist.json");
		
		// The playlist is placed on the manager before the request is sent, because the intent
		// carries only the file name.
		Audio68235_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * A prepared service supplies the text, ignoring the no-track text, plus the current item's
	 * URI when shouldShareUri holds; without one, the playlist's current item is used through
	 * buildNowPlayingText. If both give nothing, the feed's display name is shared. Example: a
	 * prepared service reporting no-track whose item shares no URI yields the display-name
	 * message.
	 */
	private Intent createShareIntent() {
		String shareString = "";
		if (audioService != null
				&& audioService.isPrepared()) {
			String nowPlayingText =
				audioService.getNowPlayingText();
			if (nowPlayingText != null
					&& nowPlayingText.length() > 0
					&& !nowPlayingText.equals(this.getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShareUri()) {
					if (shareString.length() > 0) {
						shareString += " ";
					}
				
					shareString += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareString = buildNowPlayingText(playlist.getCurrentItem());
		}

		// If the listening to message is empty, send the name of the feed.
		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
		}

		String shareText = shareString;
		return new Intent(android.content.Intent.ACTION_SEND)
			.setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, shareText);
	}
}
