/*
 * Shows a playlist as a list with playback controls, a seek bar and shuffle and repeat indicators.
 * Playback goes through a bound AudioService: the screen hands it its playlist and drives it with
 * play, pause, stop, next and previous intents, and the service's broadcasts come back through
 * Audio68231$AudioServiceReceiver. Loading, expanding and saving the playlist go to
 * Audio68231_PlaylistManager, whose results reach Audio68231$PlaylistManagerReceiver, and caching
 * goes to AudioCacheService. onStart binds the services and registers the receivers, and onStop
 * undoes both. The receivers share the playlist, audioService, seekBar and statusText fields, and
 * the shuffle and repeat modes live in shared preferences.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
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

public class Audio68231 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * up.
	 */
	private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
	private static boolean sEnabled = true;

	private boolean retainingConfig;
	/**
	 * List scroll state from onSaveInstanceState. onRestoreInstanceState puts it back and onResume
	 * applies it once, then clears it.
	 */
	private Parcelable listState;
	/**
	 * The action bar refresh item. It is null until onCreateOptionsMenu keeps it, and stays null
	 * when no refresh action is needed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a progress spinner was requested before the refresh item existed.
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean progressStarted;
	/**
	 * Whether the refresh item stays in the options menu; it is set when the playlist can be
	 * expanded.
	 */
	private boolean needRefreshAction;
	private PlaylistCacheSyncTask loadTask;
	private Audio68231$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set from Playlist.isExpandable for the track type and file arrays. It decides whether onStop
	 * saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ThemeHelper.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * timeCurrentView and seekBar are found lazily and cleared in onStop, so each start looks them
	 * up again.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	
	private View trackInfoView;
	/**
	 * Track info dialog state: the item whose details are being fetched, the fetched texts and the
	 * dialog's scroll offset. All of it is saved and restored with the instance state.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	CacheStore pendingLoad;
	AsyncLoadTask infoTask;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private TextView trackTitleView;
	private TextView timeTotalView;
	
	private ImageView backgroundImage;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * True only on a fresh create; bindListAdapter uses it once to decide on auto-play.
	 */
	boolean firstLoad;
	/**
	 * One Toast is reused by showToast, and only its text changes on each call.
	 */
	private Toast toast = null;
	
	/**
	 * The last text given to setTrackTitle, kept even when the title view is absent. The receivers
	 * compare it with the no_track string.
	 */
	String statusText;
	/**
	 * The playlist this screen shows. It can differ from the service's playlist, and
	 * isPlayingPlaylist compares the two with matches.
	 */
	Playlist playlist;
	/**
	 * Null-checked before each use here; onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Created on the thread that builds the activity, so the runnables posted to it run on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * stopProgressTimer starts this timer, and startProgressTimer stops it and shows the current
	 * time.
	 */
	ProgressTimer timer = new ProgressTimer(new VisibilityToggleRunnable(this));
	/**
	 * Posted one second ahead by refreshSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Added to list positions to get playlist indexes and subtracted on the way back. No code in
	 * this class assigns it, so it stays 0.
	 */
	private int listOffset;
	
	/**
	 * serviceBindRequested keeps the player from being bound twice before the connection arrives.
	 * onStop unbinds when either flag is set, then clears both.
	 */
	boolean serviceConnected = false;
	boolean cacheBound;
	private boolean serviceBindRequested = false;
	
	/**
	 * These switches are checked before the ringtone, notification sound, alarm sound and share
	 * entries are added or run; showShareAction decides whether the share action stays in the
	 * options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;

	boolean blinkVisible = false;
	
	private Audio68231$SetRingtoneReceiver setRingtoneReceiver;
	private Audio68231$AudioServiceReceiver audioServiceReceiver;
	/**
	 * The display rotation, recorded at the end of onCreate; it is -1 until then.
	 */
	private int rotation = -1;
	
    /**
     * playerConnection is bound in onStart or playTrack and unbound in onStop; cacheConnection is
     * bound on every start and unbound on every stop.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

    // Builds the "listening to" text for an item: title with its details, or its uri.
    private String buildNowPlayingText(AudioItem item) {
    	String text;
    	if (item!=null) {
    		text = item.getTitle();
    		if (text!=null && text.length()>0) {
    			String artist = item.getArtist();
    			String album = item.getAlbum();
    			String year = item.getYear();
    			boolean hasArtist = artist!=null && artist.length()>0;
    			boolean hasAlbum = album!=null && album.length()>0;
    			boolean hasYear = year!=null && year.length()>0;
    			if (hasArtist || hasAlbum || hasYear) {
    				// The details are joined with ', ' inside parentheses, in artist, album, year
    				// order, skipping the empty ones. Title 'Song', artist 'A', no album and year
    				// '1999' give 'Song (A, 1999)'; an album 'B' alone gives 'Song (B)'.
    				String details = text + " (";
    				if (hasArtist) {
    					details = details + artist;
    					if (hasAlbum) {
    						details = details + ", " + album;
    					}
    					if (hasYear) {
    						details = details + ", " + year;
    					}
    				}
    				else if (hasAlbum) {
    					details = details + album;
    					if (hasYear) {
    						details = details + ", " + year;
    					}
    				}
    				else if (hasYear) {
    					details = details + year;
    				}
    				text = details + ")";
    			}
    			// The uri is added only in this titled branch, after one space, so 'Song (A)'
    			// becomes 'Song (A)' followed by a space and the uri.
    			if (item.shouldShareUri()) {
    				if (text.length()>0) {
    					text = text + " ";
    				}
    				text = text + item.getUri();
    			}
    		}
    		else {
    			// With no title, the uri alone is the text; with neither, the result is empty.
    			String uri = item.getUri();
    			if (uri!=null && uri.length()>0) {
    				text = item.getUri();
    			}
    			else {
    				text = "";
    			}
    		}
    	}
    	else {
    		text = "";
    	}
    	// Only text that is not empty is wrapped in the listening_to template; a null item or empty
    	// text returns it empty, so that the caller shares the app's name instead.
    	return (text.length()>0) ? this.getString(R.string.listening_to, text) : text;
    }
    
    private void setItemAsRingtone(final int position, final int ringtoneType){
        // Mounted external storage is required; without it, a toast names the ringtone type.
        // ringtoneTypeLabel throws for any type other than the three RingtoneManager ones, which
        // are the only types the callers here pass.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
        	if (this.playlist!=null){
        		AudioItem item = null;
        		// An out-of-range position leaves item null and ends in the could-not-get-item
        		// toast.
        		if (this.playlist.hasIndex(position)){
            		item = this.playlist.getItem(position);
            	}
            	if (item!=null){
            		if (item.getPlayerType().isLiveStream()){
	            		// We can't currently set a live stream as a ringtone.
	            		StringBuilder msg = new StringBuilder();
	            		String ringtoneTypeName = ringtoneTypeLabel(ringtoneType);
	        			msg.append(this.getString(R.string.unable_to_set_live_stream, ringtoneTypeName));
	    				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	            	}
	            	else {
	            		// isNotTelephony is false only when a TelephonyManager exists and reports
	            		// PHONE_TYPE_NONE. In that case a phone ringtone is refused, while
	            		// notification and alarm sounds go ahead.
	            		if (!isNotTelephony() && ringtoneType==RingtoneManager.TYPE_RINGTONE){
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	            		}
	            		else {            			
	            			// The item, the playlist folder and the type go to SetRingtoneService;
	            			// the receiver registered in onStart listens for its RINGTONE_SET and
	            			// ERROR broadcasts.
	            			Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
	            			setRingtoneIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
	            			setRingtoneIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
	            			setRingtoneIntent.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	            			startService(setRingtoneIntent);
	                	}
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
        	StringBuilder msg = new StringBuilder();
			String ringtoneTypeName = ringtoneTypeLabel(ringtoneType);
			msg.append(this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file. syncMS becomes MAX_AGE_MILLISECS:
     * a day from onCreate and onRestart, or 0 when onCreate is restoring a track info dialog.
     * Audio68231$PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void requestPlaylistLoad(long syncMS){
    	Intent intent = new Intent("com.peldatia.Audio68231.PlaylistManager.action.LOAD", null, this,
    			Audio68231_PlaylistManager.class);
    	intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68231_playlist.json");
    	intent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", syncMS);
    	startService(intent);
    }

    /**
     * Binds the shown playlist to the list. The adapter is created once and afterwards only given
     * the new playlist object; without a list view, nothing happens.
     */
    void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68231));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter!=null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the row and pixel offset that savePreferences stored in this activity's own
			// preferences file, so a rebuilt list keeps its scroll position.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play runs once per fresh create. Track 0 plays when the service has auto-play
			// pending, or when it has auto-play enabled and is not already on this playlist.
			// firstLoad stays true while the playlist or the service is absent, so a later call
			// can still do it.
			if (this.firstLoad && this.playlist!=null && this.audioService!=null){
				Playlist activePlaylist = this.audioService.getPlaylist();
				boolean clickedOnTrack = this.playlist.matches(activePlaylist);
				if (this.audioService.isAutoPlayPending() || (this.audioService.isAutoPlayEnabled() && !clickedOnTrack)){
					// Fire the audio intent...
					this.playTrack(0);
				}
				this.firstLoad = false;
			}
		}
    }

    // Checks whether a cached copy of the track exists on disk.
    boolean isTrackCached(String uri) {
    	// Returns false without touching the disk when no cache service is bound or the uri is
    	// empty. Otherwise it reports whether the file at the cache service's path for that uri
    	// exists.
    	return this.audioCacheService!=null && uri!=null && uri.length()>0
    			&& new File(this.audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Any mode other than SHUFFLE shows the off image; nothing happens when the indicator view is
     * absent.
     */
    private void updateShuffleIndicator(PlaylistMode mode){
    	ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator!=null){
			switch (mode){
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;		
			}
    	}

    }
    
    /**
     * Applies a shuffle mode everywhere it lives: the shown playlist, the service's playlist, the
     * indicator, and the PLAYLIST_MODE preference that getPlaylistMode reads back.
     */
    private void setShuffleMode(PlaylistMode mode, String message){
    	if (this.playlist!=null){
    		this.playlist.setPlaylistMode(mode);
    		if (mode==PlaylistMode.SHUFFLE){
    			this.playlist.shuffle();
    		}
    	}
    	Playlist activePlaylist = null;
    	if (this.audioService!=null){
    		activePlaylist = this.audioService.getPlaylist();
    	}
    	if (activePlaylist!=null){
    		activePlaylist.setPlaylistMode(mode);
    		// When the service's playlist matches the shown one, only the shown one is shuffled
    		// above; a different service playlist is shuffled here.
    		if (mode==PlaylistMode.SHUFFLE && (this.playlist==null || !activePlaylist.matches(this.playlist))){
    			activePlaylist.shuffle();
    		}
    	}
    	this.updateShuffleIndicator(mode);
    	SharedPreferences prefs = this.getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
    	if (prefs!=null){
			SharedPreferences.Editor edit = prefs.edit();
			if (edit!=null){
				edit.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getPlaylistMode call right after this already
				// sees the new mode.
				edit.commit();
			}
    	}
    	// Menu selections pass null and show no toast; indicator taps pass a message.
    	if (message!=null && message.length()>0){
    		this.showToast(message);
    	}
    }
    
    /**
     * Unknown modes show the off image.
     */
    private void updateRepeatIndicator(RepeatMode mode){
    	ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
    	if (repeatIndicator!=null){
			switch (mode){
			case OFF:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;		
			}
    	}
	    	
    }

    void updateModeIndicators() {
    	this.updateShuffleIndicator(this.getPlaylistMode());
    	this.updateRepeatIndicator(this.getRepeatMode());
    }
    
    /**
     * Applies the repeat mode to the service and the shown playlist, updates the indicator, and
     * stores REPEAT_MODE for getRepeatMode. A non-empty message is shown as a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message){
    	if (this.audioService!=null){
    		this.audioService.setRepeatMode(mode);
    	}
    	if (this.playlist!=null){
    		this.playlist.setRepeatMode(mode);
    	}
    	this.updateRepeatIndicator(mode);
    	SharedPreferences prefs = this.getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
    	if (prefs!=null){
			SharedPreferences.Editor edit = prefs.edit();
			if (edit!=null){
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
    	}
    	if (message!=null && message.length()>0){
    		this.showToast(message);
    	}
    }
    
    /**
     * Null or empty messages are ignored. The single toast is created on first use, and after that
     * only its text changes.
     */
    private void showToast(String message){
		if (message!=null && message.length()>0) {
    		if (toast==null){
    			toast = Toast.makeText(this,  "", Toast.LENGTH_SHORT);
    		}
    		if (toast!=null){
    			toast.setText(message);
    			toast.show();
    		}
		}

    }

    /**
     * Shows exactly one of the play and pause buttons. Pause shows only when updateVisibility is
     * true and the service is playing this screen's playlist; otherwise play shows. The Paused
     * broadcast passes false, so play shows even while the playlist matches.
     */
    void updatePlayPauseButtons(boolean updateVisibility) {
    	boolean audioIsPlaying = updateVisibility && this.isPlayingPlaylist();
    	if (this.playButton==null){
    		this.playButton = (ImageButton)this.findViewById(R.id.play);
    	}
    	if (this.playButton!=null){
    		if (audioIsPlaying){
    			this.playButton.setVisibility(View.GONE);
    		}
    		else {
    			this.playButton.setVisibility(View.VISIBLE);
    		}
    	}

    	if (this.pauseButton==null){
    		this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    	}
    	if (this.pauseButton!=null){
    		if (audioIsPlaying){
    			this.pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			this.pauseButton.setVisibility(View.GONE);
    		}
    	}

	}
    
    /**
     * Starts playback of a playlist index through the service. The current index is set first, so
     * the playlist handed over already points at the chosen track; with no service, only the index
     * changes.
     */
    void playTrack(int position) {
    	// The track changed, so set the new indexes
    	if (this.playlist!=null){
       		this.playlist.setCurrentIndex(position);
        }

    	// The item is read through the list adapter, so the adapter must already be bound.
    	AudioItem item = (AudioItem)this.getListAdapter().getItem(position);    	
		if (item!=null) {
	        if (this.audioService!=null){
				this.audioService.setPlaylist(this.playlist);
		    	
	            this.audioService.notifyPlaylistChanged();
	            this.audioService.setAutoPlay(false);
				Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				intent.putExtra("com.peldatia.extra.TRACK_INDEX", position);
				this.startService(intent);
	            // Clearing the title view makes the next refreshSeekBar look it up again and set
	            // the title from the service.
	            this.trackTitleView = null;
	    		// If the service is not connected yet, the play intent also binds it and marks the
	    		// request, so onStart does not bind a second time.
	    		if (!this.serviceConnected) {
	    			this.serviceBindRequested = true;
	    			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
	    		}
	    		else {
					this.refreshSeekBar();
	    		}
	        }
		}

    }
    
    /**
     * Hands a newly loaded playlist to the service while keeping its place on the playing track.
     */
    void mergePlaylist(Playlist mergePlaylist) {
    	if (this.audioService!=null && mergePlaylist!=null){
			Playlist oldPlaylist = this.audioService.getPlaylist();
			if (oldPlaylist!=null) {
				// When the service holds an older playlist object, the new one must match it, or
				// nothing changes. The old current index is kept if it still points at the
				// service's current item; otherwise the item is looked up in the new playlist,
				// first as an item and then by uri. Example: old index 3 holds the playing item,
				// so the new playlist's index becomes 3, provided it has an index 3.
				if (oldPlaylist != this.playlist){
					if (!oldPlaylist.matches(mergePlaylist)) {
						return;
					}
					// Find if the old playlist is indexing through the thing we're playing.
					int currentIndex = oldPlaylist.getCurrentIndex();
					if (currentIndex==-1 || !AudioItem.isSameItem(oldPlaylist.getItem(currentIndex), this.audioService.getCurrentItem())){
						// Otherwise look the current item up in the merged playlist.
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem!=null){
							currentIndex = mergePlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								// Try by filename.
								currentIndex = mergePlaylist.indexOf(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					if (mergePlaylist.hasIndex(currentIndex)){
						mergePlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied in whenever the service already had a
				// playlist.
				mergePlaylist.setState(this.audioService.getPlaybackState());
			}
			this.audioService.setPlaylist(mergePlaylist);
			this.audioService.notifyPlaylistChanged();
    	}
	}
    
    private void setTotalTimeText(String totalTime){
        if (this.timeTotalView==null) {
        	this.timeTotalView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.timeTotalView!=null){
        	this.timeTotalView.setText(totalTime);
        }
    }

    private String ringtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_ALARM:
        	return this.getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_NOTIFICATION:
        	return this.getString(R.string.notification_sound);
        case RingtoneManager.TYPE_RINGTONE:
        	return this.getString(R.string.ringtone);
        default:
        	throw new IllegalArgumentException("Invalid type: "+ringtoneType);
        }
    }

    void setCurrentTimeText(String currentTime){
        if (this.timeCurrentView==null) {
        	this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView!=null){
        	this.timeCurrentView.setText(currentTime);
        }
	}

    /**
     * The text is stored in statusText before the view is touched, so saving instance state and
     * the receivers' no_track checks see it even when no title view exists.
     */
    final void setTrackTitle(String description) {
    	this.statusText = description;
    	if (this.trackTitleView==null) {
    		this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
    	}
		if (this.trackTitleView!=null) {
			this.trackTitleView.setText(description);
		}
	}

    /**
     * Asks the playlist manager to build the playlist from the bundled track files, titles,
     * descriptions and types. The built playlist goes into the manager's static current-playlist
     * slot before startService. The refresh item shows a spinner until the receiver's
     * PLAYLIST_EXPANDED branch or its ERROR_EXPANDING case hides it.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.peldatia.Audio68231.PlaylistManager.action.EXPAND", null,
    			this.getApplicationContext(), Audio68231_PlaylistManager.class);
    	Playlist playlistToExpand = (new PlaylistExpander(this))
    			.setPath("Audio68231/playlist_487280_408968_68231")
    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    			.setPlaylistMode(this.getPlaylistMode())
    			.setRepeatMode(this.getRepeatMode())
    			.setTag(this.getClass().getName())
    			.build();
    	// When the builder returns null, the list is bound to whatever playlist this screen
    	// already has.
    	if (playlistToExpand!=null){
    		Audio68231_PlaylistManager.setCurrentPlaylist(playlistToExpand);
	        intent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68231_track_files);
	        intent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68231_track_titles);
	        intent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68231_track_descriptions);
	        intent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68231_track_types);
	        // Set the name of the local playlist file
	    	intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68231_playlist.json");
	    	// Set to make sure it always saves after expanding.
	    	intent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        this.showProgressAction();
    	}
    	else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Still need to bind the list adapter to list so it isn't hanging...
			this.bindListAdapter(this.getListView());
    	}
	}

	/**
	 * Reads the stored REPEAT_MODE and defaults to OFF when none is stored. A stored name that is
	 * not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode(){
		RepeatMode repeatMode = null;
    	SharedPreferences prefs = this.getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
    	if (prefs!=null){
    		repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
    	// This is reached only when no preferences object is returned. The shown playlist, then
    	// the service, and finally OFF supply the mode, in that order.
    	if (repeatMode==null){
    		if (this.playlist!=null){
    			repeatMode = this.playlist.getRepeatMode();
    		}
    		else if (this.audioService!=null){
				repeatMode = this.audioService.getRepeatMode();
    		}
    		else {
    			repeatMode = RepeatMode.OFF;
    		}
    	}
    	return repeatMode;
    }
    
    /**
     * Uses the same lookup as getRepeatMode, but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode(){
    	PlaylistMode playlistMode = null;
    	SharedPreferences prefs = this.getSharedPreferences("com.peldatia.AudioActivity", MODE_PRIVATE);
    	if (prefs!=null){
    		playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    	}
    	if (playlistMode==null){
    		if (this.playlist!=null){
    			playlistMode = this.playlist.getPlaylistMode();
    		}
    		else if (this.audioService!=null){
    			playlistMode = this.audioService.getPlaylistMode();
    		}
    		else {
    			playlistMode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	return playlistMode;
    }
    
    /**
     * Saves the list's first visible row and that row's top offset in pixels; row 12 scrolled 20
     * pixels up stores 12 and -20. It also saves the playlist's state and current index. These go
     * to this activity's own preferences file, apart from the com.peldatia.AudioActivity file that
     * holds the modes.
     */
    private void savePreferences() {
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (this.playlist!=null){
					edit.putString("playerState", this.playlist.getState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
    }
    
    /**
     * False when either side is absent; otherwise the result of the shown playlist's matches test
     * against the service's playlist.
     */
    final boolean isPlayingPlaylist(){
    	if (this.audioService != null && this.playlist != null) {
    		Playlist activePlaylist = this.audioService.getPlaylist();
    		return this.playlist.matches(activePlaylist);
    	} else {
    		return false;
    	}
    }
    
    /**
     * Stops the blinking and shows the current time. Needs timeCurrentView, which
     * setCurrentTimeText looks up.
     */
    void startProgressTimer() {
		if (this.timer!=null && this.timeCurrentView!=null) {
			this.timer.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Returns true when there is no TelephonyManager or when its phone type is anything other than
     * PHONE_TYPE_NONE.
     */
    private boolean isNotTelephony(){
    	TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    	return (tm==null || tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_NONE);
    }
    
	/**
	 * Builds the plain-text share message. A prepared service wins: its now-playing text, unless
	 * that is empty or the no_track text, plus the current item's uri when the item shares it.
	 * Otherwise the shown playlist's current item supplies the text through buildNowPlayingText. A
	 * prepared service with no usable text does not fall back to the playlist; it goes straight to
	 * the listening_to message with the theme's display name.
	 */
	private Intent createShareIntent() {
    	String msg = "";
		if (this.audioService!=null && this.audioService.isPrepared()){
			String title = this.audioService.getNowPlayingText();
			if (title!=null && title.length()>0 && !title.equals(this.getString(R.string.no_track))) {
				msg = this.getString(R.string.listening_to, title);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item!=null && item.shouldShareUri()){
				if (msg.length()>0){
					msg = msg + " ";
				}
				msg = msg + item.getUri();		
			}
		}
		else if (this.playlist!=null && this.playlist.getCurrentIndex()!=-1){
			msg = this.buildNowPlayingText(this.playlist.getCurrentItem());
		}
		if (msg.length()==0){
			msg = this.getString(R.string.listening_to, ThemeHelper.getDisplayName(this, this.themeIndex));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return shareIntent;
    }
	
    /**
     * Shows the spinner on the refresh item when that item exists. Otherwise it sets
     * progressStarted, so onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showProgressAction() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressStarted = false;
		}
		else {
			this.progressStarted = true;
		}
	}
	
	/**
	 * Resets the progress and the current time to 0:00. Unlike refreshSeekBar, it leaves the
	 * enabled state and the total time alone.
	 */
	void resetSeekBar() {
		if (this.seekBar==null) {
	    	this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (this.seekBar!=null) {
        	this.seekBar.setProgress(0);
		}
        this.setCurrentTimeText("0:00");
	}

	/**
	 * Also clears progressStarted, so a menu created later does not replay the spinner.
	 */
	final void hideProgressAction() {
		if (this.refreshMenuItem!=null){
			this.refreshMenuItem.setActionView(null);
		}
		this.progressStarted = false;
	}
	
	/**
	 * Brings the seek bar, times, title and buttons into line with the service. The seek bar is
	 * looked up again on every call, and it is disabled whenever the service is absent or playing
	 * another playlist.
	 */
	final void refreshSeekBar() {
    	this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar!=null) {
			if (this.audioService==null || !this.isPlayingPlaylist()) {
		    	this.seekBar.setEnabled(false);
			}
			else {
		    	this.seekBar.setEnabled(true);
				// Before the service is prepared, only the progress is zeroed. Once it is
				// prepared, max is the duration, and a -1 from getCurrentPosition or getDuration
				// shows as 0:00.
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView==null){
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
		    		int currentTime = this.audioService.getCurrentPosition();
		    		int totalTime = -1;
		    		if (currentTime!=-1){
		        		this.seekBar.setProgress(currentTime);
		    			this.setCurrentTimeText(TimeFormat.formatTime(currentTime));
		        	}
					else {
		        		this.seekBar.setProgress(0);
		        		this.setCurrentTimeText("0:00");
					}
		        	totalTime = this.audioService.getDuration();
		        	if (totalTime!=-1){
		        		this.setTotalTimeText(TimeFormat.formatTime(totalTime));
		        	}
		        	else {
		        		this.setTotalTimeText("0:00");
		        	}
		        	if (this.audioService.isPlaying()) {
						// The first progress update is posted a second ahead, and only while
						// playing; a paused track schedules none.
						this.seekBar.postDelayed(this.progressUpdater, 1000);
		    		}
				}
		    	else {
		    		this.seekBar.setProgress(0);
				}

		    	// A new listener is installed on every call.
		    	this.seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist reaches the manager through its static current-playlist slot rather than the
	 * intent, so the slot is set before startService.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent("com.peldatia.Audio68231.PlaylistManager.action.SAVE", null, this,
    			Audio68231_PlaylistManager.class);
    	intent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68231_playlist.json");
    	Audio68231_PlaylistManager.setCurrentPlaylist(this.playlist);
    	startService(intent);
	}

	/**
	 * Starts the timer; the Paused state broadcast and a paused, freshly loaded playlist call
	 * this.
	 */
	void stopProgressTimer() {
		if (this.timer != null) {
			this.timer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
    	LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int gid = v.getId();
			if (gid == R.id.play) {
				// Start playing... 
				if (this.audioService != null) {
					// Play hands this screen's playlist to the service and starts at its current
					// index, or at index 0 without a playlist, so pressing play can switch the
					// service to this playlist.
					this.audioService.setPlaylist(this.playlist);					    	
	                this.audioService.notifyPlaylistChanged();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.peldatia.extra.TRACK_INDEX", (this.playlist!=null)?this.playlist.getCurrentIndex():0);
	            	intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			}
			else if (gid == R.id.pause) {
				// Pause...
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (gid == R.id.stop) {
				// Stop playing...
				if (this.audioService != null) {
        			Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        			this.startService(intent);
        		}
			}
			else if (gid == R.id.prev) {
				// When this playlist is not the one playing, previous and next only move its
				// cursor and redraw the rows; nothing starts playing.
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else {
					if (this.playlist!=null){
						this.playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (gid == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent);
				} else {
					if (this.playlist!=null){
						this.playlist.moveToNext(SkipReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (gid == R.id.indicator_shuffle_box){
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles through OFF,
				// ONE_TRACK and ALL_TRACKS and back to OFF, with a toast each time.
				PlaylistMode loadedMode = this.getPlaylistMode();
				if (loadedMode == PlaylistMode.SEQUENTIAL){
					this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (gid == R.id.indicator_repeat_box){
				RepeatMode loadedMode = this.getRepeatMode();
				switch (loadedMode){
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs a context menu action on one list row. The item id is the row's list position, as
	 * onCreateContextMenu adds it, and listOffset turns it into a playlist index; the group id
	 * picks the action. An id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean returnValue = true;
		int indexInSubset = aItem.getItemId();
		if (indexInSubset != -1) {
			int groupId = aItem.getGroupId();
			int index = this.listOffset + indexInSubset;
			switch (groupId) {
			// Groups 14 and 15 both play the row.
			case 14: // play
				this.playTrack(index);
				break;
			case 15: // play
				this.playTrack(index);
				break;
			case 16: // pause
				// Pause and stop act only on the current track of a playlist the service is
				// playing; for any other row, nothing happens.
				if (this.audioService!=null && this.playlist!=null && this.playlist.matches(this.audioService.getPlaylist())){
					if (this.playlist.isCurrentIndex(index)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(pauseIntent);
					}
				}
				break;
			case 17: // stop
				if (this.audioService!=null && this.playlist!=null && this.playlist.matches(this.audioService.getPlaylist())){
					if (this.playlist.isCurrentIndex(index)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(pauseIntent);
					}
				}
				break;
			case 18: // restart
				// Restart seeks to 0 and clears the cached progress when the row is the playing
				// track. For any other row it only clears the cached progress, which needs the
				// bound cache service. The rows are redrawn only when something changed.
				if (this.audioService!=null && this.playlist!=null) {
					boolean cacheUpdated = false;
					if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService!=null){
							this.audioCacheService.setProgress(this.playlist.getItem(index).getUri(), 0);
						}
						cacheUpdated = true;
					}
					else if (this.audioCacheService!=null){
						this.audioCacheService.setProgress(this.playlist.getItem(index).getUri(), 0);
						cacheUpdated = true;
					}  
					if (cacheUpdated){
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 6: // track info
			    if (this.playlist != null) {
			    	AudioItem item = this.playlist.getItem(index);
			    	if (item!=null){
			    		item.getPlayerType().isLiveStream();
			    		// The item is kept for onPrepareDialog(3), which starts fetching its
			    		// details while the progress dialog shows.
			    		this.trackInfoItem = item;
			    		this.showDialog(3);
			    	}
			    }
				break;
			case 1: // ringtone
		        // The ringtone, notification and alarm entries go through setItemAsRingtone, which
		        // checks the storage, live streams and telephony.
		        if (this.ringtoneEnabled){
		        	this.setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
		        }
				break;
			case 2: // notification sound
		        if (this.notificationEnabled){
		        	this.setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		        }
				break;
			case 3: // alarm sound
		        if (this.alarmEnabled){
		        	this.setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
		        }
				break;
	    	case 4: // share
	    		// Show an Intent Chooser thing...
	    		if (this.shareEnabled){
	    			Intent shareIntent = null;
		    		if (this.playlist!=null){
		    			AudioItem item = this.playlist.getItem(index);
			    		if (item!=null){
				    		// An item with no title and no uri gives empty text, so the app-name
				    		// message is shared instead.
				    		String msg = this.buildNowPlayingText(item);
					    	if (msg.length()==0){
					    		msg = this.getString(R.string.listening_to, ThemeHelper.getDisplayName(this, this.themeIndex));
					    	}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
			    		}
			    		else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
					if (shareIntent!=null) {
						this.startActivity(shareIntent);
					}
	    		}
			    break;
			case 11: // download and play
		    	if (this.playlist!=null){
		    		AudioItem item =  this.playlist.getItem(index);
		    		// Only cacheable items that are not live streams are downloaded. A bound cache
		    		// service is called directly; otherwise the cache service is started with a
		    		// DOWNLOAD intent whose AUTOPLAY flag is true here and false for a plain
		    		// download.
		    		if (item!=null && item.isCacheable() && !item.getPlayerType().isLiveStream()){
		    			if (this.audioCacheService!=null){
		    				this.audioCacheService.download(item.getUri(), false, true);
		    			}
		    			else {
							Intent downloadIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra("com.peldatia.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.peldatia.extra.AUTOPLAY", true);
							startService(downloadIntent);
		    			}
		    		}
		    	}
		    	break;
			case 12: // download
		    	if (this.playlist!=null){
		    		AudioItem item =  this.playlist.getItem(index);
		    		if (item!=null && item.isCacheable() && !item.getPlayerType().isLiveStream()){
		    			if (this.audioCacheService!=null){
		    				this.audioCacheService.download(item.getUri(), false, false);
		    			}
		    			else {
							Intent downloadIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra("com.peldatia.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.peldatia.extra.AUTOPLAY", false);
							startService(downloadIntent);
		    			}
		    		}
		    	}
		    	break;
			case 13: // cancel download
		    	// Cancelling needs the bound cache service; without it, nothing is sent.
		    	if (this.playlist!=null && this.audioCacheService!=null){
		    		AudioItem item =  this.playlist.getItem(index);
		    		if (item!=null){
						this.audioCacheService.cancelDownload(item.getUri());
		    		}
		    	}
		    	break;
			case 19: // delete cached file
		    	if (this.playlist!=null){
		    		AudioItem item =  this.playlist.getItem(index);
		    		if (item!=null){
		    			// Deletion uses the bound service when there is one, and a DELETE intent
		    			// otherwise.
		    			if (this.audioCacheService!=null){
		    				this.audioCacheService.deleteCache(item.getUri());
		    			}
		    			else {
		    				Intent deleteIntent = new Intent("com.peldatia.AudioCache.action.DELETE", null, this.getApplicationContext(),
		    						AudioCacheService.class);
		    				deleteIntent.putExtra("com.peldatia.extra.FROM_URI", item.getUri());
		    				startService(deleteIntent);
		    			}
		    		}
		    	}
		    	break;
			default:
				returnValue = super.onContextItemSelected(aItem);
				break;
			}
		}
		else {
			returnValue = super.onContextItemSelected(aItem);
		}
		return returnValue;
	}

    /**
     * Sets up the controls, theme, context menu and background, then restores the saved state and
     * starts getting the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
  
        // The stub inflates the music controls; NO_ID lets the inflated view keep the id from its
        // own layout.
        ViewStub settingsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (settingsStub!=null){
            settingsStub.setLayoutResource(R.layout.music_controls);
            settingsStub.setInflatedId(ViewStub.NO_ID);
            View controlsView = settingsStub.inflate();
            if (controlsView==null){
            	settingsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView)controlsView.findViewById(R.id.track_title);
            	if (trackTitleView!=null){
            		try {
                        // If the color fails to parse, the title keeps its default color.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
            		}
            		catch (IllegalArgumentException ex) {
            		}
            	}
            }
        }

        // Play, pause, previous, next and both indicator boxes all report to onClick.
        if (this.playButton==null){
    		this.playButton = (ImageButton)this.findViewById(R.id.play);
    	}
    	if (this.playButton!=null){
    		this.playButton.setOnClickListener(this);
    	}
    	if (this.pauseButton==null){
    		this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
    	}
    	if (this.pauseButton!=null){
    		this.pauseButton.setOnClickListener(this);
    	}
    	ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
    	if (prevButton!=null){
    		prevButton.setOnClickListener(this);
    	}
    	ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
    	if (nextButton!=null){
    		nextButton.setOnClickListener(this);
    	}
        View shuffleIndication = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndication!=null) {
        	shuffleIndication.setOnClickListener(this);
        }
        View repeatIndicator = this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator!=null) {
        	repeatIndicator.setOnClickListener(this);
        }

        if (this.themeIndex==-1){
        	this.themeIndex = ThemeHelper.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar!=null){
    		ThemeHelper.configureHomeButton(bar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, this.themeIndex);
        }

		ListView listView = this.getListView();
		// Create and register a ContextMenu for the ListView
		this.registerForContextMenu(listView);

		this.backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (this.backgroundImage!=null){
			ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio68231_background_image);
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null){
			frosting.setBackgroundColor(0x7f333333);
        }
		// startingTrackInfo is true when a track info dialog is being restored, and the playlist
		// is then loaded with a maximum age of 0 instead of a day.
		boolean startingTrackInfo = false;
		if (savedInstanceState==null) {
			this.firstLoad = true;
		}
		else {
			// Restores the track info, progress and refresh state saved by onSaveInstanceState; a
			// non-null status text is shown at once.
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Either showing the track info or still fetching it.
			startingTrackInfo = this.trackInfoItem!=null || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        
		// With the playlist manager idle, an expandable playlist is loaded through the manager and
		// arrives later through the receiver. Otherwise it is built right here from the bundled
		// arrays and bound at once.
		if (!Audio68231_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio68231_track_types, 
					R.array.Audio68231_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// Maximum playlist age: one day.
				this.requestPlaylistLoad(startingTrackInfo?0L:AlarmManager.INTERVAL_DAY);				
			}
			else {
				this.playlist = (new PlaylistExpander(this))
						.setPath("Audio68231/playlist_487280_408968_68231")
			    		.setResources(this, R.array.Audio68231_track_files, R.array.Audio68231_track_titles, 
				    		R.array.Audio68231_track_descriptions, R.array.Audio68231_track_types)
				    	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				    	.setPlaylistMode(this.getPlaylistMode())
				    	.setRepeatMode(this.getRepeatMode())
				    	.setTag(this.getClass().getName())
				    	.build();
				this.bindListAdapter(listView);
			}
		}
		else {
			// The manager is busy, so its broadcast will deliver the playlist. A fresh create
			// still works out whether the playlist is expandable, and a running expansion shows
			// the spinner.
			if (savedInstanceState==null){
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio68231_track_types, 
						R.array.Audio68231_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio68231_PlaylistManager.isExpanding(this)){
				this.showProgressAction();
			}
		}
	    // The volume keys adjust the music stream while this screen is shown.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	LifecycleTracker.onCreate(this);
		
		AppHelper.initialize(this);
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display!=null) {
			this.rotation = display.getRotation();
		}
    }

    /**
     * Adds the track info, ringtone, notification, alarm and share entries for one row, with group
     * ids 6, 1, 2, 3 and 4, which onContextItemSelected switches on. The item id is the raw list
     * position, not the playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        // Rows outside the playlist get no entries. A row whose item is null gets a generic title
        // and no track info entry.
        if (this.playlist!=null && this.playlist.hasIndex(index)){
        	AudioItem item = this.playlist.getItem(index);
        	if (item!=null) {
				menu.setHeaderTitle(item.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	}
        	else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
            // The ringtone entry appears only when isNotTelephony is true, the same test
            // setItemAsRingtone uses.
            if (this.ringtoneEnabled && this.isNotTelephony()){
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled){
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled){
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    
    }
    
    /**
     * Dialog 0 is the about box, and 3 is the indeterminate progress shown while track details are
     * fetched. 2 is the track info view, which onPrepareDialog fills each time it opens.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0: // about
        	dialog = AboutDialogHelper.buildAboutDialog(this);
            break;
        case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerCancelTaskListener(this));
			dialog = progressDialog;
        	break;
        case 2: // track info
            LayoutInflater factory = LayoutInflater.from(this);
            this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
            .setTitle(R.string.track_info_dialog_title)
            .setView(this.trackInfoView)
            .setPositiveButton(android.R.string.ok, new PlayerClickListener(this))
            .setOnCancelListener(new PlayerCancelListener(this))
            .create();
            break;
        default:
			dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
    	// The share provider gets an intent built now, so its text reflects the track at the time
    	// the menu is created.
    	if (this.showShareAction) {
    		MenuItem shareMenuItem = menu.findItem(R.id.share);
    		if (shareMenuItem!=null){
    			ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
    			if (shareProvider!=null){
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(this.createShareIntent());
    			}
    		}
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is needed, and a spinner requested
		// earlier is shown on it now.
		if (this.needRefreshAction){
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressStarted){
				this.showProgressAction();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Cancels any running track info fetch and drops the references to the item, the service and
     * the background image drawables.
     */
    @Override
	protected void onDestroy() {
    	LifecycleTracker.onDestroy(this);
		super.onDestroy();
		if (this.infoTask!=null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage!=null){
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * A tap plays the row's playlist index; negative indexes are ignored.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int newPosition = this.listOffset + position;
    	if (newPosition>=0) {
        	this.playTrack(newPosition);
    	}
    	super.onListItemClick(l, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		// Handle item selection
		switch (menuItem.getItemId()) {
		case R.id.stop:
       		if (this.audioService != null){
       			Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
       			this.startService(intent);
       		}
       		handled = true;
			break;
		// Refresh saves the list position first, then rebuilds the playlist through
		// expandPlaylist.
		case R.id.refresh:
			this.savePreferences();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(this.createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so ThemeHelper and the superclass still see them.
		// The repeat items count as handled only when a playlist exists.
		case R.id.shuffle_mode_on:
	    	this.setShuffleMode(PlaylistMode.SHUFFLE, null);
	    	break;
		case R.id.shuffle_mode_off:
	    	this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
	    	break;
		case R.id.repeat_mode_off:
	    	if (this.playlist!=null){
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
	    	}
	    	break;
		case R.id.repeat_mode_single:
	    	if (this.playlist!=null){
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
	    	}
	    	break;
		case R.id.repeat_mode_all:
	    	if (this.playlist!=null){
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
	    	}
	    	break;
		// Scrolls to the playing item only when this playlist is playing and the service has a
		// current track; otherwise a toast says there is none.
		case R.id.goto_current_track:
	    	if (this.playlist!=null && this.audioService!=null){
	    		if (this.isPlayingPlaylist() && this.audioService.hasCurrentTrack()){
	    			this.getListView().setSelection(this.playlist.indexOf(this.audioService.getCurrentItem()) - this.listOffset);
	    			handled = true;
	    			break;
	    		}
	    	}
		    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
	    	break;
		default:
			break;
		}

		// Unhandled items go to ThemeHelper and then to the superclass.
		return handled || ThemeHelper.handleOptionsItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);

	}
	
	/**
	 * Saves the list position and the playlist state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
    	LifecycleTracker.onPause(this);
		super.onPause();
		this.savePreferences();
		this.retainingConfig = false;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {			
			// Each detail row's heading, line and text are shown together when its value is
			// non-empty and hidden together otherwise. Only the title always shows, falling back
			// to track_has_no_title.
			if (this.showingTrackInfo && this.trackInfoView!=null) {
				
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (titleText!=null){
					if (this.trackInfoTitle!=null && this.trackInfoTitle.length()>0){
						titleText.setText(this.trackInfoTitle);
					}
					else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);				
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading!=null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine!=null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText!=null){
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading!=null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine!=null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText!=null){
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);				
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading!=null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine!=null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText!=null){
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading!=null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine!=null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText!=null){
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);				
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading!=null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine!=null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText!=null){
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading!=null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine!=null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText!=null){
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);				
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading!=null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine!=null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText!=null){
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading!=null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine!=null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText!=null){
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);				
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading!=null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine!=null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText!=null){
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView!=null){
							// The scroll view is handled in a posted runnable, so the work runs on
							// a later pass of the UI thread rather than now.
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading!=null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine!=null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText!=null){
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Starts fetching the details for trackInfoItem: stream info for live streams, asset
			// info for bundled assets and file info for anything else. The task is kept in
			// infoTask so that onDestroy can cancel it.
			AudioItem item = this.trackInfoItem;
			if (item!=null) {
				if (item.getPlayerType().isLiveStream()){
					this.trackInfoItem = item;
					MetadataLoadedCallback callback = new MetadataLoadedCallback(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					this.infoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				}
				else {
					this.trackInfoItem = item;
					MetadataUpdateCallback callback = new MetadataUpdateCallback(this, item);
					if (item.isAsset()){
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						this.infoTask = assetInfoTask;
						try {
							String filename = item.getUri();
							// Asset paths get the playlist folder in front when one is set: folder
							// 'audio' and uri 'a.mp3' open 'audio/a.mp3'.
							String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							if (folder!=null && !"".equals(folder)){
								filename = folder + "/" + filename;
							}
							assetInfoTask.execute(this.getAssets().openFd(filename));
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and a
							// MetadataUpdateRunnable for the item is posted instead.
							e.printStackTrace();
							this.infoTask = null;
							this.trackInfoItem = null;
							if (this.handler!=null) {
								this.handler.post(new MetadataUpdateRunnable(this, item));
							}
						}
					}
					else {
						FileInfoTask fileInfoTask = new FileInfoTask(callback);
						this.infoTask = fileInfoTask;
						fileInfoTask.execute(item.getUri());
					}
				}
			}
			else {
				// There is no item.. there should be. Better tell the user!
				if (this.handler!=null) {
					this.handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mode = menu.findItem(R.id.shuffle_mode);
		if (mode!=null) {
			SubMenu sub = mode.getSubMenu();
			if (sub!=null) {
				MenuItem item = sub.findItem(
						((this.getPlaylistMode()==PlaylistMode.SEQUENTIAL)?R.id.shuffle_mode_off:R.id.shuffle_mode_on));
				if (item!=null){
					item.setChecked(true);
				}
			}
		}
		mode = menu.findItem(R.id.repeat_mode);
		if (mode!=null) {
			SubMenu sub = mode.getSubMenu();
			if (sub!=null) {
				int menuResourceId = R.id.repeat_mode_off;
				RepeatMode loadedMode = this.getRepeatMode();
				switch (loadedMode){
				case OFF:
					menuResourceId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuResourceId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuResourceId = R.id.repeat_mode_all;
					break;
				default:
					break;		
				}
				MenuItem item = sub.findItem(menuResourceId);
				if (item!=null){
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, reacts to the manager's last status: EXPANDED expands again,
	 * SAVED reloads with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleTracker.onRestart();
			PlaylistStatus status = Audio68231_PlaylistManager.readStatus(this);
			if (status==PlaylistStatus.EXPANDED){
				this.expandPlaylist();
			}
			else if (status==PlaylistStatus.SAVED){
				this.requestPlaylistLoad(AlarmManager.INTERVAL_DAY);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	    // Restore state members from saved instance
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and then dropped, so later resumes keep the current
		// scroll.
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
    	LifecycleTracker.onResume(this);
	}
	
	/**
	 * Marks that a configuration change is under way; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list position and the track info, progress and title state under the keys
	 * onCreate reads back. The dialog's scroll offset is saved only while the track info dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    this.listState = this.getListView().onSaveInstanceState();
	    outState.putParcelable("listState", this.listState);
		if (this.trackInfoItem!=null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView!=null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView!=null){
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressStarted);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
    	LifecycleTracker.onStart(this);
        
		ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeIndex);
		this.playerType = PodcastPreferences.getPlayerType(this);

		// The player service is bound once per start, unless playTrack already requested it.
		// BIND_AUTO_CREATE creates the service if it is not running.
		if (!this.serviceConnected && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent intent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the screen is started; its connection loads its cache.
		this.bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only after onStop has cleared it, so repeated
		// starts do not register it twice.
		if (this.audioServiceReceiver==null){
			IntentFilter audioFilter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.peldatia.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio68231$AudioServiceReceiver(this);
			if (this.audioServiceReceiver!=null){
				this.registerReceiver(this.audioServiceReceiver, audioFilter);
			}
		}
		if (this.setRingtoneReceiver==null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.peldatia.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio68231$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver!=null){
				this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter mgrFilter = new IntentFilter("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_LOADED");
			mgrFilter.addAction("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			mgrFilter.addAction("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_SAVED");
			mgrFilter.addAction("com.peldatia.Audio68231.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			mgrFilter.addAction("com.peldatia.Audio68231.PlaylistManager.broadcast.ERROR");
			mgrFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio68231$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver!=null) {
				this.registerReceiver(this.playlistManagerReceiver, mgrFilter);
			}
		}
		// This can run before the player connection arrives; with no service yet, the seek bar is
		// simply disabled.
		this.refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
    	// Saves an expandable playlist unless the manager is already saving or expanding.
    	if (this.playlistExpandable && !Audio68231_PlaylistManager.isSavingOrExpanding(this)) {
    		this.savePlaylist();
    	}
		if (this.loadTask!=null){
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		// Unbinds only when a bind was made or requested, since unbinding a connection that was
		// never registered throws IllegalArgumentException.
		if (this.serviceConnected || this.serviceBindRequested) {
			this.unbindService(this.playerConnection);
			this.serviceConnected = false;
			this.serviceBindRequested = false;
		}
		// The cache connection is bound on every onStart, so it is unbound every time here.
		this.unbindService(this.cacheConnection);
		if (this.audioServiceReceiver!=null){
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver!=null){
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver!=null){
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// The cached views are dropped so that the next start looks them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideProgressAction();
    	LifecycleTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

 	
}
