/*
 * Drives a list screen for one playlist: it shows the tracks, sends play, pause, stop, skip and
 * seek requests to AudioService as intents, and mirrors the service's state in the title, time
 * labels, seek bar and play and pause buttons. The playlist is either built at once from resource
 * arrays or, when expandable, loaded, expanded and saved by Audio68233_PlaylistManager, whose
 * answers arrive through Audio68233$PlaylistManagerReceiver. onStart binds the playback and cache
 * services and registers three receivers; onStop saves, unbinds and unregisters, so service fields
 * may be null and are tested before use. Shuffle and repeat modes live in a shared preferences
 * file and are pushed to both the local playlist and the service's copy.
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

public class Audio68233 extends SherlockListActivity implements android.view.View.OnClickListener {
	
	private static boolean firstRun = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button acts as up for
	 * the list screen.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper once, and it then picks the
	 * action bar theme and the display name used in share texts.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Metadata and scroll offset for the track-info dialog (id 2); onSaveInstanceState stores them
	 * and onCreate restores them so the dialog content survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info the loading dialog (id 3) fetches; onPrepareDialog reads it, and a non-null
	 * value is saved so a recreated screen knows a load was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateUpdateTask trackInfoTask;
	/**
	 * Metadata task started by onPrepareDialog; onDestroy cancels it.
	 */
	AsyncLoadTask infoLoadTask;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageView backgroundImage;
	private View trackInfoView;
	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * The list's playlist; the playlist manager receiver replaces it wholesale, and it can be null
	 * until a playlist has been built or loaded.
	 */
	Playlist playlist;
	CacheStore playlistTask;
	private Audio68233$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio68233$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * List scroll state saved by onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, kept only when needRefreshAction is set; showProgressIndicator swaps
	 * its view for a spinner.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private Audio68233$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set when a spinner was requested before the refresh item existed; onCreateOptionsMenu
	 * replays the request and it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * Feature switches for context menu entries and the share action; all start enabled and
	 * nothing in this class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * True while the track-info dialog shows metadata; it decides whether onPrepareDialog fills
	 * dialog 2 and whether the dialog's scroll offset is saved.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get a playlist index, and subtracted for the reverse mapping in
	 * goto_current_track.
	 */
	private int playlistOffset;
	/**
	 * When set, the next updateListAdapter call may start track 0 for a pending autoplay; onCreate
	 * clears it and that check clears it again.
	 */
	boolean needsPlaylistSync;
	boolean cacheBound;
	/**
	 * bound and bindRequested stop onStart from binding the playback service twice; onStop unbinds
	 * when either is set and clears both.
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	/**
	 * Set by onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	boolean blinkVisible = false;
	/**
	 * Main-thread handler used by onPrepareDialog to post track-info follow-ups instead of running
	 * them inline.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; stays -1 if no display was returned.
	 */
	private int displayRotation = -1;
	/**
	 * Playback service handle; it may be null, and onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	/**
	 * Blinks the current-time label while paused; startTimeBlinking and stopTimeBlinking control
	 * it.
	 */
	ProgressTimer progressAnimator = new ProgressTimer(new StatusBlinkRunnableAlt(this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);
    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string before the title is cleared.
     */
    String statusText;
	
	
	/**
	 * Builds the text for sharing and notifications, e.g. title "Song", artist "A", year "1999"
	 * gives "Song (A, 1999)" in R.string.listening_to. A null item or an item with no title and no
	 * URI gives an empty text.
	 */
	private String describeTrack(AudioItem item) {
		String trackText = "";
		if (item != null) {
			trackText = item.getTitle();
			if (trackText != null && trackText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					// Only the non-empty parts among artist, album and year go into the bracket,
					// comma separated; with only year 2001, title Song becomes Song (2001).
					trackText += " (";
					if (hasArtist) {
						trackText += artist;
						if (hasAlbum) {
							trackText += ", " + album;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackText += album;
						if (hasYear) {
							trackText += ", " + year;
						}
					}
					else if (hasYear) {
						trackText += year;
					}
					trackText += ")";
				}
				// A shareable URI follows after a single space, e.g. Song (A) then a space and the
				// item's URI.
				if (item.shouldShareUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUri();
				}
			}
			else {
				// Without a title the URI alone is used, so no bracket is ever added in this
				// branch.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = item.getUri();
				}
				else {
					trackText = "";
				}
			}
		}
		// Empty text is not wrapped, so callers can test for length 0 and substitute their own
		// fallback.
		String notificationText = (trackText.length() > 0) ? getString(R.string.listening_to, trackText) : trackText;
		return notificationText;
	}
	
	
	/**
	 * Checks the request and hands the item to SetRingtoneService; each rejection shows a long
	 * toast. The checks run in order: external storage mounted, playlist present, index valid,
	 * item not a live stream, and for ringtones a phone radio present. Example: a stream item
	 * chosen as alarm gives unable_to_set_live_stream with the alarm label.
	 */
	private void setAsSound(int currentTrack, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem currentItem = null;
				// An out-of-range index leaves currentItem null and falls through to the
				// could-not-get-item toast.
				if (playlist.hasIndex(currentTrack)) {
					currentItem = playlist.getItem(currentTrack);
				}
				if (currentItem != null) {
					if (currentItem.getPlayerType().isLiveStream()) {
						String typeName = ringtoneTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else {
	    				// The item, the playlist folder and the RingtoneManager type are passed to
	    				// the service as extras.
	    				Intent intent = new Intent(this, SetRingtoneService.class);
	    				intent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", currentItem);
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
			String typeName = ringtoneTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the maximum accepted age;
	 * the receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED answers. onCreate passes 0
	 * while track info is active and AlarmManager.INTERVAL_DAY, 86,400,000 ms, otherwise.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		Intent intent = new Intent("com.peldatia.Audio68233.PlaylistManager.action.LOAD", null, this, Audio68233_PlaylistManager.class);
		intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68233_playlist.json");
		intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file already exists at
	 * the cache path the service maps it to.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}
	
	
	/**
	 * Hands newPlaylist to the playback service while keeping the service's position. If the
	 * service holds neither the current playlist nor newPlaylist, nothing changes. If it holds
	 * newPlaylist but not the current one, the service's current item is found in newPlaylist by
	 * its index, else by item, else by URI, and made current. Example: the service at index 3
	 * whose item still matches keeps index 3; if the item moved, indexOf finds its new position.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// the service is playing another playlist, leave it alone
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						if (serviceAudioItem != null) {
							index = newPlaylist.indexOf(serviceAudioItem);
							if (index == -1) {
								index = newPlaylist.indexOf(serviceAudioItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// A lookup that found nothing leaves index -1, which hasIndex rejects, so
					// newPlaylist keeps its own current index.
					if (newPlaylist.hasIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Runs whenever the service has a playlist, whether or not it matched the current
				// one.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			// Also reached when the service had no playlist yet, which simply installs
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	
	/**
	 * Also forces the time label visible; both steps need the label to exist, so before
	 * setCurrentTime has looked it up this does nothing.
	 */
	void stopTimeBlinking() {
		if (progressAnimator != null && currentTimeView != null) {
			progressAnimator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	
	void startTimeBlinking() {
		if (progressAnimator != null) {
			progressAnimator.start();
		}
	}
	
	
	/**
	 * Looks the seek bar up again if onStop cleared it, then zeroes it and the time label.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	
	/**
	 * Reads both modes from preferences and redraws the two indicator icons.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}	
	
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass handles back, which may finish the activity.
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	/**
	 * Dispatches the control buttons by view id. Play, pause and stop build intents from the
	 * service's own action strings and class, so nothing is sent while audioService is null.
	 * Previous and next go to the service only when it holds this playlist, and otherwise move the
	 * local playlist cursor and redraw the rows.
	 */
	@Override
	public void onClick(View button) {
		if (button != null) {
			int id = button.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before the play intent so TRACK_INDEX refers
					// to it; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentTrack = 0;
					if (playlist != null) {
						currentTrack = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.peldatia.extra.TRACK_INDEX", currentTrack);
					serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev) {
				// isPlaylistPlaying is true only with a non-null audioService, so the dereference
				// below never sees null.
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(SkipReason.MANUAL);
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches shuffle
				// off.
				PlaylistMode mode = getShuffleMode();
				String message = "";
				if (mode == PlaylistMode.SEQUENTIAL) {
					mode = PlaylistMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					mode = PlaylistMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(mode, message);
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each press advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				switch (repeatMode) {
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				}
			}
		}
	}
	
	
	/**
	 * Context items carry the list position as item id and the action as group id; playlistOffset
	 * turns the position into a playlist index. Ringtone, notification, alarm and share are gated
	 * by their enable flags. Download, delete and rewind use the bound cache service when present
	 * and otherwise send an intent to AudioCacheService. Unknown groups and items with id -1 go to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: offset 0 and position 4 select playlist index 4.
			int selectedTrack = playlistOffset + itemId;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsSound(selectedTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setAsSound(selectedTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setAsSound(selectedTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(selectedTrack);
						if (currentItem != null) {
							String sharedText = describeTrack(currentItem);
							// An item that yields no text is shared as listening to the app's
							// display name.
							if (sharedText.length() == 0) {
								sharedText = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeIndex));
							}
							share = new Intent(android.content.Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(selectedTrack);
					if (currentTrack != null) {
						currentTrack.getPlayerType().isLiveStream();
						// The chosen item is stored for onPrepareDialog, which starts the metadata
						// load when the loading dialog, id 3, is shown.
						trackInfoItem = currentTrack;
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(selectedTrack);
					// Only cacheable items that are not live streams are downloaded; the third
					// download argument mirrors the AUTOPLAY extra sent on the intent path, true
					// here and false for group 12.
					if (currentTrack != null && currentTrack.isCacheable() && !currentTrack.getPlayerType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(currentTrack.getUri(), false, true);
						}
						else {
							String cacheFileName = currentTrack.getUri();
							Intent cacheIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.peldatia.extra.FROM_URI", cacheFileName);
							cacheIntent.putExtra("com.peldatia.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 12: // download only
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(selectedTrack);
					if (currentTrack != null && currentTrack.isCacheable() && !currentTrack.getPlayerType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(currentTrack.getUri(), false, false);
						}
						else {
							String cacheFileName = currentTrack.getUri();
							Intent cacheIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.peldatia.extra.FROM_URI", cacheFileName);
							cacheIntent.putExtra("com.peldatia.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13: // stop download
				if (playlist != null && audioCacheService != null) {
					AudioItem currentTrack = playlist.getItem(selectedTrack);
					if (currentTrack != null) {
						audioCacheService.cancelDownload(currentTrack.getUri());
					}
				}
				break;
			case 14:
				playTrack(selectedTrack);
				break;
			case 15:
				playTrack(selectedTrack);
				break;
			case 16: // pause
				// Pause and stop act only when the service holds this playlist and the chosen row
				// is its current track; autoplay is switched off first.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 18: // rewind
				if (audioService != null && playlist != null) {
					boolean rewound;
					// For the service's current track the player seeks to 0 and the cached
					// progress is zeroed; for any other row only the stored progress is zeroed,
					// which needs the cache service.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedTrack)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItem(selectedTrack).getUri(), 0);
						}
						rewound = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItem(selectedTrack).getUri(), 0);
						rewound = true;
					}
					else {
						rewound = false;
					}
					// Rows are redrawn only when something was rewound.
					if (rewound) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete from cache
				if (playlist != null) {
					AudioItem currentTrack = playlist.getItem(selectedTrack);
					if (currentTrack != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(currentTrack.getUri());
						}
						else {
							Intent cacheIntent = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.peldatia.extra.FROM_URI", currentTrack.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * Builds the screen, wires the controls, restores saved fields and starts getting a playlist.
	 * Unless the playlist manager is busy, an expandable playlist is requested from the saved file
	 * and a plain one is built at once from the resource arrays. If the manager is busy, its
	 * pending result comes through the receiver and a running expansion shows the spinner. The
	 * display rotation is recorded last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View inflatedChild = controlsStub.inflate();
			if (inflatedChild == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView) inflatedChild.findViewById(R.id.track_title);
				if (title != null) {
					// A parse failure leaves the layout's default colour.
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		// Play and pause are kept in fields for updatePlayPauseButtons; the other controls are
		// only wired to this listener.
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
		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		// Resolved once per instance; a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	    	ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
	    	ThemeHelper.applyTheme(this, actionBar, themeIndex);
	    }
		ListView listView = getListView();
		// Long-presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68233_background_image);
		}
		View frostLayer = findViewById(R.id.background_frosting);
		if (frostLayer != null) {
			frostLayer.setBackgroundColor(0x7f333333);
		}
		boolean trackInfoActive = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			//we might have an AsyncTask in progress, if so we'll need to retain a reference to it
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending load or an open dialog counts as active track info, which makes the
			// playlist request below use a maximum age of 0.
			trackInfoActive = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restores the last title before any service update arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			//we might be in the middle of refreshing the playlist and it might call showProgressIndicator()
			//while we are onResume()d
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		// The manager is only asked when it is not loading, saving or expanding.
		if (!(Audio68233_PlaylistManager.isLoadingOrExpanding(this) || Audio68233_PlaylistManager.isSavingOrExpanding(this))) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio68233_track_types, R.array.Audio68233_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start asks for a saved playlist no older than
				// AlarmManager.INTERVAL_DAY; with track info active the limit is 0.
				loadPlaylistIfStale(trackInfoActive ? 0L : AlarmManager.INTERVAL_DAY);
			}
			else {
				// A non-expandable playlist is built synchronously from the resource arrays with
				// the stored shuffle and repeat modes and shown at once.
				playlist = new PlaylistExpander(this).setPath("Audio68233/playlist_487280_408968_68233").setResources(this, R.array.Audio68233_track_files, R.array.Audio68233_track_titles, R.array.Audio68233_track_descriptions, R.array.Audio68233_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setTag(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		else {
			//only refresh action if first run
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio68233_track_types, R.array.Audio68233_track_files);
				needRefreshAction = playlistExpandable;
			}
			// refreshMenuItem is still null here, so this only sets progressPending;
			// onCreateOptionsMenu shows the spinner later.
			if (Audio68233_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this);
		AppHelper.initialize(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	
	/**
	 * Builds the long-press menu only for rows that map to a valid playlist index. Each entry gets
	 * the row position as item id and its action as group id, which onContextItemSelected reads
	 * back. The track-info entry needs a non-null item and the ringtone entry needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because the list view is the only view this class registers for context
		// menus.
		AdapterView.AdapterContextMenuInfo localMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int selectedTrack = localMenuInfo.position + playlistOffset;
		if (playlist != null) {
			if (playlist.hasIndex(selectedTrack)) {
				AudioItem currentTrack = playlist.getItem(selectedTrack);
				if (currentTrack != null) {
					menu.setHeaderTitle(currentTrack.getTitle());
					menu.add(6, localMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, localMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, localMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, localMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, localMenuInfo.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	
	/**
	 * Id 0 is the about dialog, 2 the track-info view and 3 the indeterminate progress shown while
	 * metadata loads; other ids go to the superclass. The inflated view of dialog 2 is kept in
	 * trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogHelper.buildAboutDialog(this);
			break;
		case 2: // track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case 3: { // loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets its intent when the menu is created, built from the track state
		// at that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if(shareActionProvider != null) {
		        	shareActionProvider.setShareHistoryFileName("share_history.xml");
		            shareActionProvider.setShareIntent(createShareIntent());
		        }
		    }
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// through progressPending is shown now that the item exists.
		if (needRefreshAction) {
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
	 * After the superclass teardown, cancels any metadata task, drops the pending track-info item
	 * and the service reference, and detaches the background image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			//release the background drawable so it can be garbage collected
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	
	/**
	 * Example: position 2 with offset 0 plays index 2; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int selectedTrack = playlistOffset + position;
		if (selectedTrack >= 0) {
			playTrack(selectedTrack);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		boolean handled;
		switch (aItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListAdapter can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// Shuffle choices leave handled false, so the item is still passed to ThemeHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist; without one the item falls through to ThemeHelper
			// and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.goto_current_track:
			// Selects the row of the service's current item: row equals playlist index minus
			// playlistOffset, e.g. index 7 with offset 0 is row 7. Otherwise a no-current-track
			// toast appears and the item still counts as handled.
			if (isPlaylistPlaying() && audioService.hasCurrentTrack()) {
				getListView().setSelection(playlist.indexOf(audioService.getCurrentItem()) - playlistOffset);
				handled = true;
				break;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// ThemeHelper sees only items not handled above, and the superclass only those ThemeHelper
		// declines.
		return handled || ThemeHelper.handleOptionsItemSelected(this, aItem) || super.onOptionsItemSelected(aItem);
	}
	
	
	/**
	 * Saves the scroll position and current track each time the screen leaves the front, and
	 * resets retainingConfig.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}
	
	
	/**
	 * Dialog 2 is filled from the trackInfo fields; each optional field shows its heading, divider
	 * and text when non-empty and hides all three otherwise. Dialog 3 starts the metadata task for
	 * trackInfoItem: a stream task for live streams, an asset task for packaged files and a file
	 * task for the rest. With no item, the unable-to-get-info follow-up is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows the track_has_no_title placeholder instead of hiding
					// the line.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run inline, so the scroll runs after
							// onPrepareDialog returns.
							scrollView.post(new ScrollToViewRunnable2(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried by URI; MetadataResultHandlerAlt receives the result
				// for this item.
				if (item.getPlayerType().isLiveStream()) {
					trackInfoItem = item;
					MetadataResultHandlerAlt metadataHandler = new MetadataResultHandlerAlt(this, item);
					StreamInfoTask task = new StreamInfoTask(metadataHandler);
					infoLoadTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					TrackInfoLoadedHandler infoHandler = new TrackInfoLoadedHandler(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(infoHandler);
						infoLoadTask = task;
						try {
							String assetFileName = item.getUri();
							// Asset names are relative to the playlist folder, e.g. folder music
							// and file a.mp3 open music/a.mp3, while a null or empty folder opens
							// a.mp3 as is.
							String assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetFileName = assetFolder + "/" + assetFileName;
							}
							AssetFileDescriptor infoArgs = getAssets().openFd(assetFileName);
							task.execute(new AssetFileDescriptor[] { infoArgs });
						}
						catch (IOException e) {
							e.printStackTrace();
							infoLoadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, item));
							}
						}
					}
					else {
						// Other non-stream items are read as files by URI.
						FileInfoTask task = new FileInfoTask(infoHandler);
						infoLoadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// Without an item, the failure follow-up is posted to the handler instead of run
				// inline.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoTask(this));
				}
			}
		}
	}
	
	
	/**
	 * Each time the menu opens, checks the submenu entries matching the stored modes, e.g. stored
	 * ONE_TRACK checks repeat_mode_single.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		MenuItem menuItem = aMenu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();
				int menuId = R.id.shuffle_mode_on;
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					menuId = R.id.shuffle_mode_off;
				}
				menuItem = subMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = aMenu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				}
				menuItem = subMenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(aMenu);
	}
	
	
	/**
	 * Only for expandable playlists: an EXPANDED status from the manager starts a new expansion, a
	 * SAVED status reloads the file if it is older than a day, and other statuses do nothing here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus playlistStatus = Audio68233_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(AlarmManager.INTERVAL_DAY);
			}
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list's scroll state is held until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
	/**
	 * Writes the values onCreate reads back under the same keys; the list scroll state also goes
	 * into listState. The dialog's scroll offset is read only while track info is showing;
	 * otherwise the key is left out and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	
	/**
	 * Binds the services and registers the receivers that onStop releases, then syncs the seek
	 * bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyActionBarTheme(actionBar, themeIndex);
		streamMode = PodcastPreferences.getPlayerType(this);
		// The guard stops repeated onStart calls from binding the playback service twice;
		// playTrack can also set bindRequested when it binds.
		if (!bound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is created and registered only if none is registered; onStop unregisters
		// and nulls all three.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			filter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
		    filter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
		    filter.addAction("com.peldatia.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Audio68233$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.peldatia.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Audio68233$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) {
		    	registerReceiver(ringtoneReceiver, filter);
		    }
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.peldatia.Audio68233.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Audio68233$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		    	registerReceiver(playlistManagerReceiver, filter);
		    }
		}
		updateSeekBar();
	}
	
	
	/**
	 * Saves the playlist, cancels the info task, unbinds both services, unregisters the receivers
	 * and drops view references, in that order, before telling the tracker.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saves only expandable playlists, and not while the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audio68233_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds once a bind was requested, even before it connected, then clears both flags so
		// the next onStart binds again.
		if (bound || bindRequested) {
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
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
		// The dropped view fields are looked up again by the next setTrackTitle and updateSeekBar;
		// updateSeekBar also resets the title while trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and progressPending so a pending spinner does not survive the stop.
		hideProgressIndicator();
		LifecycleTracker.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	
	/**
	 * Without a TelephonyManager the device counts as having telephony; otherwise any phone type
	 * except PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return true;
		}
		return (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	
	/**
	 * Builds the plain-text send intent. With a prepared service it shares the now-playing text,
	 * unless that is the no-track message, plus the item's URI when the item allows it. Otherwise
	 * it describes the playlist's current item. An empty result becomes listening to the app's
	 * display name, e.g. when nothing is prepared and there is no current index.
	 */
	private Intent createShareIntent() {
		String sharedText = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0) {
				if (!trackTitle.equals(getString(R.string.no_track))) {
					sharedText = getString(R.string.listening_to, trackTitle);
				}
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (sharedText.length() > 0) {
					sharedText += " ";
				}
				sharedText += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentTrack = playlist.getCurrentItem();
			sharedText = describeTrack(currentTrack);
		}
		if (sharedText.length() == 0) {
			sharedText = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, themeIndex));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
		return shareIntent;
	}
	
	
	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}


	/**
	 * Stores the first visible row and its pixel offset from the top so updateListAdapter can
	 * restore the exact scroll, plus the playlist state and current index. Example: the third row
	 * scrolled 12 px up stores listIndex 2 and listTop -12.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listChild = getListView().getChildAt(0);
		// An empty list has no child view, giving offset 0.
		int listTop = (listChild == null) ? 0 : listChild.getTop();
		SharedPreferences storage = getPreferences(MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor edit = storage.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	
	/**
	 * The label is looked up on first use; if the layout has no such view the call changes
	 * nothing.
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	
	/**
	 * statusText is stored even when no title view is found, so it can still be saved in
	 * onSaveInstanceState and compared by the receivers.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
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
	 * Makes selectedTrack current, hands the playlist to the service with autoplay off and sends a
	 * play intent carrying the index. The track is read from the list adapter, so a list adapter
	 * must already be set by updateListAdapter. If the service is not bound yet, the same intent
	 * is used to bind; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int selectedTrack) {
		if (playlist != null) {
			playlist.setCurrentIndex(selectedTrack);
		}
		AudioItem currentTrack = (AudioItem) getListAdapter().getItem(selectedTrack);
		if (currentTrack != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.notifyPlaylistChanged();
    		audioService.setAutoPlay(false);
    		Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		serviceIntent.putExtra("com.peldatia.extra.TRACK_INDEX", selectedTrack);
    		startService(serviceIntent);
    		// Clearing trackTitleView makes the next updateSeekBar set the title from the
    		// service's now-playing text.
    		trackTitleView = null;
    		if (!bound) {
    			bindRequested = true;
    			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			updateSeekBar();
    		}
    	}
	}
	
	
	/**
	 * Starts an expansion in the playlist manager: a new playlist with the current modes goes
	 * through the manager's static setter, and the resource array ids travel as extras with
	 * SAVE_AFTER_EXPANDING set. The receiver handles the PLAYLIST_EXPANDED or ERROR answer and
	 * hides the spinner shown here. If no playlist could be built, a toast appears and the adapter
	 * is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.peldatia.Audio68233.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68233_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio68233/playlist_487280_408968_68233").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setTag(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio68233_PlaylistManager.setPlaylist(newPlaylist);
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68233_track_files);
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68233_track_titles);
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68233_track_descriptions);
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68233_track_types);
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68233_playlist.json");
			playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	
	/**
	 * Reads the mode stored by setRepeatMode in the AudioActivity preferences file, defaulting to
	 * OFF when nothing is stored; valueOf throws if the stored name is not a RepeatMode constant.
	 * The playlist and the service are consulted only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatModeToUse = null;
		SharedPreferences storage = getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE);
		if (storage != null) {
			repeatModeToUse = RepeatMode.valueOf(storage.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatModeToUse == null) {
			if (playlist != null) {
				repeatModeToUse = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatModeToUse = audioService.getRepeatMode();
			}
			else {
				repeatModeToUse = RepeatMode.OFF;
			}
		}
		return repeatModeToUse;
	}
	
	
	/**
	 * Same scheme as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode playlistModeToUse = null;
		SharedPreferences storage = getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE);
		if (storage != null) {
			playlistModeToUse = PlaylistMode.valueOf(storage.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistModeToUse == null) {
			if (playlist != null) {
				playlistModeToUse = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistModeToUse = audioService.getPlaylistMode();
			}
			else {
				playlistModeToUse = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistModeToUse;
	}
	
	
	/**
	 * Applies the mode to the service and the local playlist, redraws the icon, persists it for
	 * getRepeatMode and shows the message only if it is non-empty; the options menu passes null
	 * for no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences storage = getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor editPrefs = storage.edit();
			if (editPrefs != null) {
				editPrefs.putString("REPEAT_MODE", repeatMode.name());
				editPrefs.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			//only rebuild playlist if shuffle mode is requested, to avoid unnecessarily changing playlist order
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				// Shuffles the service's playlist only when it is a different object from the
				// local one, so one list is not shuffled twice; with no local playlist it is
				// always shuffled.
				if (playlist != null ? servicePlaylist != playlist : true) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences storage = getSharedPreferences("com.peldatia.AudioActivity", Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor editPrefs = storage.edit();
			if (editPrefs != null) {
				// Persisted under PLAYLIST_MODE, the key getShuffleMode reads.
				editPrefs.putString("PLAYLIST_MODE", shuffleMode.name());
				editPrefs.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			//reuse a single toast so repeated messages replace each other
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	/**
	 * Hands the current playlist to the manager through its static setter before starting the SAVE
	 * action, so the manager has it when the intent is handled; the file name matches the one
	 * loadPlaylistIfStale reads.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.peldatia.Audio68233.PlaylistManager.action.SAVE", null, this, Audio68233_PlaylistManager.class);
		playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68233_playlist.json");
		Audio68233_PlaylistManager.setPlaylist(playlist);
		startService(playlistIntent);
	}
	
	
	/**
	 * Shows pause only when playing is true and the service holds this playlist; otherwise play is
	 * shown. Example: playing true while the service holds another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingThisPlaylist = false;
		if (playing) {
			playingThisPlaylist = isPlaylistPlaying();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Creates the adapter once and later only swaps in the current playlist, then restores the
	 * scroll saved by saveListPosition. When needsPlaylistSync is set and the service is bound,
	 * track 0 starts if the service has an autoplay pending, or if autoplay is enabled and the
	 * service holds a different playlist; the flag is then cleared.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68233));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences storage = getPreferences(MODE_PRIVATE);
			if (storage != null) {
				int listIndex = storage.getInt("listIndex", 0);
				int listY = storage.getInt("listTop", 0);
				// Defaults of 0 put a list that was never scrolled at the top.
				getListView().setSelectionFromTop(listIndex, listY);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean contains = playlist.matches(audioService.getPlaylist());
				if (audioService.isAutoPlayPending()) {
					//play first item
					playTrack(0);
				}
				else if (audioService.isAutoPlayEnabled() && !contains) {
					//play first item
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Unknown modes fall back to the off icon; a layout without the indicator is skipped.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
	 * Same scheme as the repeat indicator: unknown modes show shuffle off.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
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
	 * True when the service's playlist matches this one, whatever the playback state, so a paused
	 * or stopped service holding this playlist still counts; false when either field is null.
	 */
	final boolean isPlaylistPlaying() {
		boolean hasPlayedPlaylist = false;
		if (audioService != null && playlist != null) {
			hasPlayedPlaylist = playlist.matches(audioService.getPlaylist());
		}
		return hasPlayedPlaylist;
	}
	
	
	/**
	 * Until the refresh item exists, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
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


	/**
	 * Also clears progressPending so a deferred spinner is not shown later.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}


	/**
	 * Reads the seek bar again on every call and enables it only while the service holds this
	 * playlist. With a prepared player it sets max to the duration, shows position and total time
	 * and, if playing, schedules progressUpdater one second later; an unprepared player only
	 * zeroes progress. It then attaches the drag listener and syncs the play and pause buttons.
	 */
	final void updateSeekBar() {
		boolean playingThisPlaylist = false;
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				playingThisPlaylist = isPlaylistPlaying();
			}
			if (playingThisPlaylist) {
				seekBar.setEnabled(true);
				// audioService is non-null here because isPlaylistPlaying requires it.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set only when trackTitleView was cleared, e.g. by onStop or
					// playTrack.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService.getCurrentPosition();
					// A position of -1 from the service shows 0:00 instead of a negative time.
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormat.formatTime(currentTime));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormat.formatTime(totalTime));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
}
