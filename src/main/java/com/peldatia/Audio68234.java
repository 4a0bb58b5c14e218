/*
 * Connects the playlist screen to AudioService through startService intents for play, pause, stop,
 * next and previous, each carrying an action string the service supplies. Playlists pass to and
 * from Audio68234_PlaylistManager through that class's static current-playlist slot, and the
 * intents carry only file names and resource ids. Shuffle and repeat modes are kept in the shared
 * preferences file com.peldatia.AudioActivity and override a playlist's own modes whenever it is
 * replaced. Because the service reference exists only between a completed bind and onStop or
 * onDestroy, every service call is guarded by a null check.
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

/**
 * Playlist screen with player controls. Playback runs in AudioService, which this activity binds
 * in onStart. The playlist is loaded, expanded and saved by the playlist manager service, and
 * results come back as broadcasts to the three receivers registered in onStart.
 */
public class Audio68234 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstRun = true;
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();

	/**
	 * The screen's playlist. The manager receiver replaces it as a whole, and playTrack and
	 * onClick hand this same reference to the service, which is why syncServicePlaylist compares
	 * it by identity.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	/**
	 * Package-visible so the service receiver can show it again after stopping the progress timer.
	 */
	TextView currentTimeView;
	
	private TextView totalTimeView;
	
	/**
	 * Set to null in onStop and looked up again by updateSeekBar, so a null value means no lookup
	 * has been made since the last stop.
	 */
	SeekBar seekBar;
	
	/**
	 * List scroll state handed from onSaveInstanceState or onRestoreInstanceState to onResume,
	 * which applies it once and clears it.
	 */
	private Parcelable listState;

	/**
	 * Whether the options menu keeps its refresh item; set when the playlist can be expanded and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * A request to show the refresh spinner that came before the menu item existed;
	 * onCreateOptionsMenu honours it once the item is found.
	 */
	private boolean progressPending;
	
	/**
	 * Whether the resource arrays describe a playlist that needs expanding; it decides whether
	 * onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;

	private boolean retainingInstance;
	
	/**
	 * Track whose info the GETTING_TRACK_INFO_DIALOG is fetching; kept in the saved state so the
	 * fetch can restart after recreation.
	 */
	AudioItem pendingItem;
	
	private View trackInfoView;
	/**
	 * Set while the track-info dialog is showing. Together with the trackInfo strings below it is
	 * saved across recreation, and onPrepareDialog fills the dialog from them.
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
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper.
	 */
	int themeId = -1;

	/**
	 * Added to adapter positions to get playlist indices, and subtracted when a playlist index is
	 * turned back into a list row.
	 */
	private int listOffset;
	
	private MenuItem refreshMenuItem;

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so each new message replaces the text of the same toast
	 * instead of creating another.
	 */
	private Toast toast = null;

	/**
	 * bindPending covers the time between bindService and the connection callback, so onStart does
	 * not bind twice; onStop unbinds when either flag is set and clears both.
	 */
	boolean bound = false;
	private boolean bindPending = false;
	AudioService audioService;

	/**
	 * These flags gate the context-menu entries and are checked again when an entry is chosen.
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
	 * Last text given to setTrackTitle, even when no title view existed. The receiver compares it
	 * with the no_track string, and it is saved across recreation.
	 */
	String statusText;
	
	AsyncLoadTask pendingArtLoad;
	
	private CacheUpdateTask pendingTask;
	
	private Audio68234$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio68234$AudioServiceReceiver audioServiceReceiver;
	private Audio68234$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Context-menu group ids that pick the action; each item's own id carries the adapter position
	 * of the row.
	 */
	private static final int RINGTONE_TYPE = 1;
	private static final int NOTIFICATION_SOUND_TYPE = 2;
	private static final int ALARM_SOUND_TYPE = 3;
	private static final int SHARE_TYPE = 4;
	private static final int TRACK_INFO_TYPE = 6;
	private static final int PRELOAD_ALL_TYPE = 11;
	private static final int PRELOAD_RANGE_TYPE = 12;
	private static final int STOP_PRELOAD_TYPE = 13;
	private static final int PLAY_TRACK_TYPE = 14;
	private static final int PRELOAD_TYPE = 15;
	private static final int PAUSE_TYPE = 16;
	private static final int STOP_TYPE = 17;
	private static final int RESTART_TYPE = 18;
	private static final int REMOVE_FROM_CACHE_TYPE = 19;
	
	boolean cacheBound = false;
	
	/**
	 * Made when the activity is built, so posted tasks run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	
	private int lastRotation = -1;

	private ServiceConnection playerConnection = new PlayerServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	/**
	 * Started while playback is paused and stopped for every other state, as the service receiver
	 * drives it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * updateSeekBar posts this on the seek bar one second ahead whenever the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Builds the share text for one item. Example: title "Song", album "Live", no year, artist
	 * "Band" gives "Song (Live, Band)", followed by a space and the URI when shouldShareUri is
	 * true, all wrapped in the listening_to format. Without a title the text is the URI alone,
	 * with no details. With neither title nor URI, or with a null item, the result is the empty
	 * string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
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
				// The third detail shown in the brackets is the item's artist.
				String shoutCast = item.getArtist();
				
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
				
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
		}
		
		// Only non-empty text is wrapped in listening_to, so callers can test for length 0 to see
		// that there was nothing to say.
		return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : nowPlayingText;
	}
	
	/**
	 * Checks run in this order: external storage mounted, a playlist present, a valid index, not a
	 * live stream, and telephony for the ringtone type. Only then is SetRingtoneService started
	 * with the item, the playlist folder and the type. Each failure shows its own toast, and the
	 * service replies through the broadcasts this screen registers for.
	 */
	private void setRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.hasIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getPlayerType().isLiveStream()) {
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
	
	/**
	 * Asks the manager to load the stored JSON playlist if it is no older than the given age. A
	 * PLAYLIST_NOT_LOADED reply makes the receiver expand the playlist instead.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.peldatia.Audio68234.PlaylistManager.action.LOAD", null, this, Audio68234_PlaylistManager.class);

		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68234_playlist.json");
		intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It restores the
	 * scroll position saved by saveListPosition. On a fresh start it begins track 0 when the
	 * service is stopped, or paused on a different playlist. The sync flag is cleared only once a
	 * playlist and service are both present, so an early call before the bind leaves it for a
	 * later one.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68234));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
						
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean servicePlaylistIsSame = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isStopped()
						|| (audioService.isPaused() && !servicePlaylistIsSame)) {
					playTrack(0);
				}
				
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * True only when onCreate ran without saved state; refreshList clears it after its single
	 * sync.
	 */
	boolean needsPlaylistSync;

	/**
	 * Any mode other than SHUFFLE shows the off icon.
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
	 * Shuffles the screen's playlist, then sets the mode on the service's playlist and shuffles
	 * that one only when it does not match the screen's, which was already shuffled above. The
	 * mode is stored under PLAYLIST_MODE, and getShuffleMode reads it from there, so it survives
	 * later playlist replacement.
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

		// commit writes synchronously, so getShuffleMode, which reads the same file, sees the new
		// value right away.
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
	 * Gives the mode to both the service and the screen's playlist and stores it under REPEAT_MODE
	 * for getRepeatMode.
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
	
	/**
	 * Null or empty messages are ignored, which lets the options-menu paths pass null to change a
	 * mode without a toast.
	 */
	private void showToast(String message) {
		if (message == null || message.length() <= 0) {
			return;
		}
		
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}
	
	/**
	 * Exactly one of the two buttons is visible. Pause shows only when the caller reports playing
	 * and the service is on this screen's playlist; otherwise play shows. The buttons are looked
	 * up on first use.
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

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Needs the list adapter, which refreshList creates. It moves the playlist's cursor, hands the
	 * playlist to the service with autoplay off, and sends the play action with TRACK_INDEX.
	 * trackTitleView is cleared so the next updateSeekBar takes the title from the service.
	 * Without a bind it binds with the same intent; otherwise it refreshes the seek bar at once.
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
			
			if (!bound) {
				bindPending = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a replacement playlist to the service while keeping its place. A different service
	 * playlist that does not match the new one is left alone. Otherwise the track index comes from
	 * the old playlist if it still points at the service's current item, or else from searching
	 * the new playlist by item and then by URI. Example: the service is on item X, which moved
	 * from index 3 to 5, so index 5 is set. The service's playback state is copied in either case.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (oldPlaylist != playlist) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					int oldTrackIndex = oldPlaylist.getCurrentIndex();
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
					
					// An index the new playlist does not accept leaves its own current index
					// unchanged.
					if (newPlaylist.hasIndex(oldTrackIndex)) {
						newPlaylist.setCurrentIndex(oldTrackIndex);
					}
				}
				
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
	 * Only the three RingtoneManager types have labels; any other value throws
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
	 * statusText is recorded before the view lookup, so the saved state and the receiver's stop
	 * logic see the latest text even with no title view.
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
	 * Builds an empty playlist shell with the stored modes and puts it in the manager's static
	 * slot. It then asks the manager to fill it from the resource arrays and save it to the JSON
	 * file, and shows the spinner. The local playlist hides the field, which keeps the old list
	 * until PLAYLIST_EXPANDED replaces it. If the shell cannot be built, a toast is shown and the
	 * current playlist is redisplayed.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.peldatia.Audio68234.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68234_PlaylistManager.class);

		Playlist playlist =
				new PlaylistExpander(this)
						.setPath("Audio68234/playlist_487280_408968_68234")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();
		if (playlist != null) {
			Audio68234_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68234_track_files);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68234_track_titles);
			intent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68234_track_descriptions);
			intent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68234_track_types);

			intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68234_playlist.json");

			intent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The preference read has OFF as its default, so mode is null only if no preferences object
	 * came back, and only then do the playlist and service fallbacks run. The stored name comes
	 * from setRepeatMode, and valueOf throws on any other string.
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
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the
	 * key.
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
	
	/**
	 * Stores the first visible row and its pixel offset from the top (0 when no row is laid out)
	 * in this activity's private preferences, where refreshList reads them back. With a playlist
	 * present, it also stores that playlist's state name and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * The test behind almost every control path: the service must be bound and its playlist must
	 * match the screen's.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony, so only a device reporting PHONE_TYPE_NONE
	 * loses the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);

		super.onBackPressed();
	}
	
	@Override
	public void onClick(View button) {
		if (button != null) {
			int viewId = button.getId();
			if (viewId == R.id.play) {
				// Play always hands the screen's playlist to the service first. The start index is
				// the playlist's current index, or 0 without a playlist.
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
				// When the service is not on this playlist, previous and next only move the
				// screen's cursor and redraw the rows, with no playback.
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
				// Shuffle toggles between its two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, each with a toast.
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
	
	/**
	 * The group id picks the action and the item id holds the adapter position given in
	 * onCreateContextMenu. Example: row 2 with listOffset 0 acts on playlist index 2. An item id
	 * of -1, or an unknown group, goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId != -1) {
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
								// If the item yields no text, the share falls back to the theme's
								// display name in the listening_to format.
								String shareString = buildNowPlayingText(audioItem);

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
							// The item is stored before the dialog is shown, because
							// onPrepareDialog reads pendingItem to start the fetch.
							pendingItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					
					break;
				default:
					return super.onContextItemSelected(item);
			}
	
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The control bar is inflated into the stub at run time. setInflatedId(NO_ID) keeps the
		// inflated layout's own root id. If inflation returns no view, the stub is hidden.
		ViewStub playerControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.music_controls);
			playerControlsStub.setInflatedId(ViewStub.NO_ID);
			View controlView = playerControlsStub.inflate();
			if (controlView == null) {
				playerControlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour string that ColorParser rejects leaves the title's default colour.
					try {
						int trackColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(trackColor);
					} catch(IllegalArgumentException ex) {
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
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68234_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int backgroundFrostingColor = 0x7f333333;
			frostingView.setBackgroundColor(backgroundFrostingColor);
		}
		
		// Either an open info dialog or a pending fetch counts as restoring track info.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			restoringTrackInfo = showingTrackInfo || pendingItem != null;
			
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
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = savedInstanceState == null;

		// Only one manager request runs at a time. While one is in flight, the screen waits for
		// its broadcast rather than starting another.
		if (!Audio68234_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio68234_track_types,
				R.array.Audio68234_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000) is the largest age a
				// stored playlist may have; 0 is passed instead when track info is being restored.
				long age = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || restoringTrackInfo) {
					age = 0;
				}
				
				loadPlaylist(age);
			} else {
				// A playlist that needs no expansion is built straight from the resource arrays
				// and shown without the manager.
				playlist =
					new PlaylistExpander(this)
						.setPath("Audio68234/playlist_487280_408968_68234")
						.setResources(this, R.array.Audio68234_track_files, R.array.Audio68234_track_titles, R.array.Audio68234_track_descriptions, R.array.Audio68234_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setTag(getClass().getName())
						.build();

				refreshList(listView);
			}
		} else {
			// After recreation these flags came from the saved state; only a fresh start works
			// them out again.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio68234_track_types,
					R.array.Audio68234_track_files);
			}
			if (Audio68234_PlaylistManager.isExpanding(this)) {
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids store the adapter position, and onContextItemSelected adds listOffset
		// again. Entries are added only for a valid index, and track info only when an item exists
		// there.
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

	/**
	 * Managed dialogs are built once per id by the platform; onPrepareDialog runs before each show
	 * and fills in the current values.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogHelper.buildAboutDialog(this);
				break;

			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
							 .setTitle(R.string.track_info_dialog_title)
							 .setView(trackInfoView)
							 .setPositiveButton(
								 android.R.string.ok, new DismissOnClickListener2(this))
							 .setOnCancelListener(
								 new DismissOnCancelListener2(this))
							 .create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				dialog = new ProgressDialog(this);
				String getTrackInfoMessage = getString(R.string.getting_track_info);
				((ProgressDialog) dialog).setMessage(getTrackInfoMessage);
				((ProgressDialog) dialog).setIndeterminate(true);
				
				((ProgressDialog) dialog).setOnCancelListener(
						new CancelLoadOnCancelListener(this));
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
		
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share provider gets a snapshot intent built when the menu is created.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem must be assigned before showRefreshProgress, which otherwise would only
		// set progressPending again.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();
		
		AudioService service = audioService;

		// A running info fetch is cancelled and the pending item dropped, so the result has no
		// target.
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		// The background drawables are released with the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; other positions start playback of that row.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(l, v, position, id);
	}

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
				// The scroll position is saved first, so refreshList can restore it when the
				// expanded playlist arrives.
				saveListPosition();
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
						// The service's current item is found in the screen's playlist, and
						// listOffset is subtracted to get the list row. In every other case a
						// no_current_track toast is shown.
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
		
		// Saving on every pause keeps the position refreshList restores current.
		saveListPosition();

		retainingInstance = false;
	}
	
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Each detail section has a heading, a line and a text; all three are hidden when the
			// value is null or empty. The title alone falls back to the track_has_no_title text.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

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
							// Restoring the scroll position is deferred with post to a later pass
							// of the UI thread's message queue instead of running during prepare.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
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
				// The loader depends on the kind of item: live streams get StreamInfoTask with the
				// URI, assets get AssetInfoTask with an asset file descriptor, and anything else
				// gets FileInfoTask with the URI. Each is stored in infoLoadTask so onDestroy can
				// cancel it.
				if (item.getPlayerType().isLiveStream()) {
					pendingItem = item;
					
					StreamMetadataLoadedHandler metadataLoadedHandler = new StreamMetadataLoadedHandler(this, item);
					StreamInfoTask task = new StreamInfoTask(metadataLoadedHandler);
					infoLoadTask = task;
					task.execute(item.getUri());
				} else {
					pendingItem = item;

					LegacyTrackInfoLoadedHandler metadataLoadedHandler = new LegacyTrackInfoLoadedHandler(this, item);
					
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(metadataLoadedHandler);
						infoLoadTask = task;

						try {
							String audioFile = item.getUri();
							AssetManager assetManager = getAssets();
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens "a.mp3".
							String fileName = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + audioFile : audioFile;
							
							task.execute(assetManager.openFd(fileName));
						} catch (IOException ex) {
							ex.printStackTrace();
							
							// If the asset cannot be opened, the pending state is cleared and
							// TrackInfoLoader is posted to run after this method returns.
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoLoader(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(metadataLoadedHandler);
						infoLoadTask = task;
						task.execute(item.getUri());
					}					
				}
			} else {
				if (handler != null) {
					// With no pending item there is nothing to fetch, so the failure task is
					// posted instead.
					handler.post(new TrackInfoFailureTask(this));
				}
			}
		}
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int id;
				// Checks the submenu entries that match the stored modes; any shuffle mode other
				// than SEQUENTIAL checks shuffle on.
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
		
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			// The manager's last stored status decides the reload: EXPANDED expands again and
			// SAVED reloads with a one-day limit. Any other status leaves the screen as it is.
			PlaylistStatus status = Audio68234_PlaylistManager.readStatus(this);
			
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
		
		// Kept for onResume, where the list view has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// These keys must match the ones onCreate and onRestoreInstanceState read. The scroll
		// offset is captured only while the info dialog is showing.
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

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// A bind is started only when none exists or is in flight; the bound connection sets
		// audioService.
		if (!bound && !bindPending) {
			bindPending = true;
			Intent serviceIntent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		
		// Receivers are registered only when the field is null. onStop unregisters them and sets
		// the fields to null, so each start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			filter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			filter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			filter.addAction("com.peldatia.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio68234$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.peldatia.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio68234$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.peldatia.Audio68234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.peldatia.Audio68234.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio68234$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Runs last so the bar reflects a service that was already bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when it was expanded and no save or expansion is already
		// running.
		if (playlistExpandable && !Audio68234_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// The player connection is unbound only if a bind was made. The cache connection is always
		// unbound, matching its unconditional bind in onStart.
		if (bound || bindPending) {
			unbindService(playerConnection);
			bound = false;
			bindPending = false;
		}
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

		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
	}

	/**
	 * Also clears progressPending, so a spinner requested earlier is not shown when the menu is
	 * built later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Before the menu exists, the request is only recorded, and onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void updateSeekBar() {
		// The bar is looked up on every call and enabled only while the service plays this
		// playlist. Its max is the service's duration, and a position or duration of -1 shows as
		// 0:00. progressUpdater is queued one second ahead while playing.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					// A null title view means the title was reset by playTrack or onStop, so the
					// service's now-playing text is loaded into it.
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

				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist goes through the manager's static slot while the intent carries only the file
	 * name, so the slot is filled before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.peldatia.Audio68234.PlaylistManager.action.SAVE", null, this, Audio68234_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68234_playlist.json");
		
		Audio68234_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Prefers the service's now-playing text, unless it is empty or the no_track text, and adds
	 * the current item's URI when shouldShareUri is true. Without a prepared service it uses the
	 * playlist's current item through buildNowPlayingText. When everything is empty it falls back
	 * to listening_to with the theme's display name.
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

		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeId));
		}

		String shareText = shareString;
		return new Intent(android.content.Intent.ACTION_SEND)
			.setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, shareText);
	}
}
