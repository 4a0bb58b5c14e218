/*
 * Drives a list screen for a bundled audio playlist. It shows the tracks, binds to AudioService
 * for playback and to AudioCacheService for downloads, and mirrors playback in play/pause buttons,
 * a seek bar, time labels and a title. The playlist is either built at once from resource arrays
 * or, when Playlist.isExpandable allows, loaded, expanded and saved by Audio68228_PlaylistManager,
 * which replies through broadcasts. onStart binds the services and registers three receivers, and
 * onStop releases them. Shuffle and repeat modes are stored in preferences and applied to both
 * this screen's playlist and the service's.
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

public class Audio68228 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Preferences file that holds PLAYLIST_MODE and REPEAT_MODE; the list scroll position goes to
     * getPreferences instead.
     */
    static final String AUDIO_ACTIVITY_PREFERENCES = "com.peldatia.AudioActivity";
    private static boolean sFirstLaunch = true;
    /**
     * Shared by all instances; onCreate asks it whether the home button acts as up for the "list"
     * screen.
     */
    private static HomeAsUpDecider homeAsUpDecider = new HomeAsUpDecider();
    /**
     * Non-null only while registered: onStart creates and registers it, and onStop unregisters and
     * clears it, so the null check prevents a second registration. The other two receiver fields
     * follow the same rule.
     */
    private Audio68228$PlaylistManagerReceiver playlistManagerReceiver;
    private AsyncLoadTask trackInfoTask;
    /**
     * Root of the track info dialog, inflated in onCreateDialog(2); onPrepareDialog and
     * onSaveInstanceState search inside it, so they skip their work until that dialog has been
     * created.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, written to the bundle in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These metadata fields feed the track info dialog and survive recreation through the bundle;
     * a null or empty value hides that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The info context action sets it, onPrepareDialog(3) uses
     * it, and it is saved as GettingTrackInfo so a recreated screen shows the info again.
     */
    AudioItem itemPendingInfo;
    /**
     * Running info lookup started by onPrepareDialog(3); onDestroy cancels and clears it.
     */
    AsyncLoadTask infoTask;
    /**
     * True when the playlist goes through the playlist manager instead of being built directly; it
     * makes onStop save the list and onRestart resync with the manager.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList that has both a playlist and a bound service checks
     * auto-play and then clears the flag.
     */
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance during a configuration change and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * ListView state carried from onRestoreInstanceState to onResume, applied once and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Non-null only after onCreateOptionsMenu has run with needRefreshAction set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it once the item is available.
     */
    private boolean refreshSpinning;
    /**
     * Keeps the refresh action in the menu; it is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. Being private and never assigned, it stays
     * 0, so a list position equals a playlist index.
     */
    private int listOffset;
    /**
     * This screen's playlist; it can differ from the service's, and isPlayingPlaylist compares the
     * two with matches().
     */
    Playlist playlist;
    CacheStore pendingAction;
    /**
     * Cached view; onStop clears it, and updateSeekBar looks it up again on every call.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even without a view so it survives recreation and
     * lets the receivers tell whether no_track is shown.
     */
    String statusText;
    /**
     * Bound playback service; it is null before the connection arrives and after onDestroy, so
     * playback calls check it first.
     */
    AudioService audioService;
    private Audio68228$AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Audio68228$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not yet looked up; onCreate resolves it once from ThemeHelper.
     */
    int themeId = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Together with serviceBound, tells onStop whether unbindService is needed, because a bind
     * still in progress must be unbound too.
     */
    private boolean bindRequested = false;
    /**
     * When one of these flags is false, onCreateContextMenu leaves out the matching entry and
     * onContextItemSelected ignores that group.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
     */
    private boolean shareMenuVisible = true;
    boolean blinkVisible = false;
    /**
     * Main-thread handler that posts the info-dialog error callbacks so they run after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; it stays -1 if the display cannot be read.
     */
    private int displayRotationValue = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * The receivers start it when playback pauses and stop it for the other states.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ServiceCallback(this));
    /**
     * updateSeekBar posts it on the seek bar one second later while the service is playing.
     */
    Runnable progressUpdater = new ProgressTask(this);

    /**
     * Builds share text from the title, then the non-empty artist, album and year in parentheses
     * separated by commas, then the URI when the item asks for it. For example, title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". Without a title, only the URI is
     * used and neither the parentheses nor the appended URI apply.
     */
    private String buildTrackLabel(AudioItem item) {
        String label;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean displayArtist = artist != null && artist.length() > 0;
                boolean displayAlbum = album != null && album.length() > 0;
                boolean displayYear = year != null && year.length() > 0;
                if (displayArtist || displayAlbum || displayYear) {
                    String text = label + " (";
                    if (displayArtist) {
                        text = text + artist;
                        if (displayAlbum) {
                            text = text + ", " + album;
                        }
                        if (displayYear) {
                            text = text + ", " + year;
                        }
                    } else if (displayAlbum) {
                        text = text + album;
                        if (displayYear) {
                            text = text + ", " + year;
                        }
                    } else if (displayYear) {
                        text = text + year;
                    }
                    label = text + ")";
                }
                // The URI is appended only in the titled branch, where label is non-empty, so a
                // space always separates it from the title.
                if (item.shouldShareUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            } else {
                // For an untitled item the label is the bare URI, or empty when the URI is
                // missing; the empty result makes the callers share the app's display name
                // instead.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        } else {
            label = "";
        }
        // Only a label that is not empty is wrapped in the listening_to format; a null item or an
        // empty label returns it empty, so that the caller shares the app's name instead.
        return (label.length() > 0) ? getString(R.string.listening_to, label) : label;
    }

    /**
     * Validates a request and starts SetRingtoneService for the item at pos with a RingtoneManager
     * type. Checks run in order: external storage is mounted, a playlist exists, the index is
     * valid and the item non-null, the item is not a live stream, and TYPE_RINGTONE also needs
     * telephony. Each failed check shows a long toast and starts nothing.
     */
    private void startSetRingtone(int pos, int type) {
        AudioItem item;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Playlist pl = this.playlist;
            if (pl != null) {
                if (pl.hasIndex(pos)) {
                    item = this.playlist.getItem(pos);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getPlayerType().isLiveStream()) {
                        // getRingtoneTypeLabel throws IllegalArgumentException for any type other
                        // than the three RingtoneManager constants, so callers pass only those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);
                        setIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_ITEM", item);
                        setIntent.putExtra("com.peldatia.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        setIntent.putExtra("com.peldatia.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON playlist, passing maxAgeMilliseconds as
     * the MAX_AGE_MILLISECS extra. The reply comes back as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from resources.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent playlistIntent = new Intent("com.peldatia.Audio68228.PlaylistManager.action.LOAD", null, this, Audio68228_PlaylistManager.class);
        playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68228_playlist.json");
        playlistIntent.putExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(playlistIntent);
    }

    /**
     * Binds the current playlist to the list, creating the PlaylistAdapter the first time and
     * swapping its playlist afterwards. It then restores the scroll position saved by
     * savePlaylistScrollState. A null list does nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio68228));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // Restores the index and pixel offset of the first visible row; when nothing was saved
            // both are 0, the top of the list.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // One-shot auto-play: playTrack(0) runs when the service has auto-play pending, or
            // when auto-play is enabled and the service holds a different playlist. needsSync is
            // cleared either way, so the check runs once.
            if (this.needsSync && this.playlist != null && this.audioService != null) {
                boolean isActivePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isAutoPlayPending() || (this.audioService.isAutoPlayEnabled() && !isActivePlaylist)) {
                    playTrack(0);
                }
                this.needsSync = false;
            }
        }
    }

    /**
     * Shows the on icon for SHUFFLE and the off icon for every other mode; a missing indicator
     * view is skipped.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    return;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    return;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, redraws the
     * indicator, stores the mode name and shows a toast when text is given. SHUFFLE also reorders
     * the list through shuffle().
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        Playlist pl;
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            pl = this.audioService.getPlaylist();
        } else {
            pl = null;
        }
        if (pl != null) {
            pl.setPlaylistMode(playlistMode);
            // When the service's playlist matches this screen's, only this screen's list is
            // shuffled; a different or absent screen playlist makes the service's list shuffle on
            // its own.
            if (playlistMode == PlaylistMode.SHUFFLE && (this.playlist == null || !pl.matches(this.playlist))) {
                pl.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        // commit() writes synchronously; getPlaylistMode reads the mode back from this key, so the
        // indicator, menu and next toggle agree.
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            if (editPrefs != null) {
                editPrefs.putString("PLAYLIST_MODE", playlistMode.name());
                editPrefs.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Modes without their own case fall back to the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    return;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    return;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on its
     * playlist, then on this screen's playlist, the indicator and the REPEAT_MODE preference.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            if (editPrefs != null) {
                editPrefs.putString("REPEAT_MODE", repeatMode.name());
                editPrefs.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast instance, so rapid taps replace the text instead of queueing toasts. It is
     * created with LENGTH_SHORT.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(toastText);
                this.toast.show();
            }
        }
    }

    /**
     * The pause button shows only while playing AND while the service is playing this activity's
     * playlist. Otherwise the play button shows, so exactly one of the two buttons is visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean visible = false;
        if (isPlaying && isPlayingPlaylist()) {
            visible = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (visible) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (visible) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is bound, the uri is non-empty and a file exists at the cache
     * path the service gives for it.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes pos current, hands the whole playlist to the service with auto-play off, and sends the
     * play action with TRACK_INDEX. If the service object exists but the binding is not marked, it
     * binds again and returns without updating the seek bar. With no service nothing is sent.
     */
    void playTrack(int pos) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(pos);
        }
        // pos serves as both playlist index and adapter position, which relies on listOffset being
        // 0; getListAdapter() must already be set, as refreshList does.
        AudioItem track = (AudioItem) getListAdapter().getItem(pos);
        if (track != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            audioIntent.putExtra("com.peldatia.extra.TRACK_INDEX", pos);
            startService(audioIntent);
            // Clearing the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                // Marks a bind as pending so onStart does not issue a second bindService.
                this.bindRequested = true;
                bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    // Hands the freshly loaded playlist to the service, keeping its current track where possible.
    void mergePlaylist(Playlist pendingPlaylist) {
        if (this.audioService != null && pendingPlaylist != null) {
            Playlist pl = this.audioService.getPlaylist();
            if (pl != null) {
                // When the service holds this screen's own playlist object, no index remapping is
                // needed. Otherwise a service playlist that does not match the new one leaves the
                // service untouched.
                if (pl != this.playlist) {
                    if (!pl.matches(pendingPlaylist)) {
                        return;
                    }
                    // The service's index is kept only while it still points at the item being
                    // played; otherwise that item is searched in the new playlist, first by item
                    // and then by URI, giving -1 when absent.
                    int index = pl.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(pl.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = pendingPlaylist.indexOf(item);
                            if (index == -1) {
                                index = pendingPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index outside the new playlist, such as -1, leaves the new list's current
                    // index unchanged.
                    if (pendingPlaylist.hasIndex(index)) {
                        pendingPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the new list reports the same state as
                // the one it replaces.
                pendingPlaylist.setState(this.audioService.getPlaybackState());
            }
            // With no service playlist at all, the new one is handed over without any remapping.
            this.audioService.setPlaylist(pendingPlaylist);
            this.audioService.notifyPlaylistChanged();
        }
    }

    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    private String getRingtoneTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * The view is looked up lazily, so the call works before or after the controls are inflated; a
     * missing view drops the text.
     */
    void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState and the
     * receivers' no_track checks still see the latest title.
     */
    final void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist with path, modes and tag but without setResources, publishes it through
     * the manager's static setCurrentPlaylist, and asks the manager to fill it from the four
     * resource arrays and save the result. The PLAYLIST_EXPANDED broadcast then takes it over.
     * When the builder returns null, a toast appears and the list is redrawn with the existing
     * playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.peldatia.Audio68228.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68228_PlaylistManager.class);
        Playlist pendingPlaylist = new PlaylistExpander(this).setPath("Audio68228/playlist_487280_408968_68228").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setTag(getClass().getName()).build();
        if (pendingPlaylist != null) {
            Audio68228_PlaylistManager.setCurrentPlaylist(pendingPlaylist);
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68228_track_files);
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68228_track_titles);
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68228_track_descriptions);
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68228_track_types);
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68228_playlist.json");
            expandIntent.putExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner stays until the receiver calls hideRefreshProgress on PLAYLIST_EXPANDED
            // or on an ERROR_EXPANDING status.
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }

    /**
     * Reads the stored mode and defaults to OFF when none is stored. valueOf never returns null,
     * so the playlist and service fallbacks run only when the preferences object is null; a stored
     * name that is not a RepeatMode constant throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.getRepeatMode();
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            return RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (this.playlist != null) {
                return this.playlist.getPlaylistMode();
            }
            if (this.audioService != null) {
                return this.audioService.getPlaylistMode();
            }
            return PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top pixel offset, which refreshList reads back, and also
     * the playlist's state name and current index. An empty list has no child 0, so top is saved
     * as 0.
     */
    private void savePlaylistScrollState() {
        int top;
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        if (v == null) {
            top = 0;
        } else {
            top = v.getTop();
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editPrefs = prefs.edit();
            if (editPrefs != null) {
                editPrefs.putInt("listIndex", index);
                editPrefs.putInt("listTop", top);
                if (this.playlist != null) {
                    editPrefs.putString("playerState", this.playlist.getState().name());
                    editPrefs.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editPrefs.commit();
            }
        }
    }

    /**
     * True when the bound service's playlist matches this screen's. The receivers and the controls
     * use it to choose between commanding the service and moving the local playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a PHONE_TYPE_NONE device counts
     * as without it.
     */
    private boolean hasTelephony() {
        TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * With a prepared service, the share text is the service's now-playing text, unless that is
     * no_track, plus the current item's URI when the item allows it. Otherwise it is this screen's
     * current item through buildTrackLabel. When both give nothing, it falls back to listening_to
     * with the theme's display name.
     */
    private Intent createShareIntent() {
        String trackLabel = "";
        if (this.audioService != null && this.audioService.isPrepared()) {
            String label = this.audioService.getNowPlayingText();
            if (label != null && label.length() > 0 && !label.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, label);
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldShareUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + currentItem.getUri();
            }
        } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
            trackLabel = buildTrackLabel(this.playlist.getCurrentItem());
        }
        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, this.themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return shareIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is kept in refreshSpinning for
     * onCreateOptionsMenu; once the spinner is shown, the flag is cleared.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshSpinning = false;
            return;
        }
        this.refreshSpinning = true;
    }

    /**
     * Clearing refreshSpinning also cancels a stored request that has not been shown yet.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }
        this.refreshSpinning = false;
    }

    /**
     * The seek bar is looked up again on each call because onStop drops the reference. It is
     * disabled unless the service plays this playlist. For a prepared track the max is the
     * duration, and the progress and labels come from position and duration, with -1 shown as
     * 0:00. The listener and buttons are reset only on the enabled path.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingPlaylist()) {
                this.seekBar.setEnabled(false);
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.isPrepared()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The title is filled only when the cached view was cleared; playTrack and onStop
                // null trackTitleView to force this.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int currentPosition = this.audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    this.seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormat.formatTime(currentPosition));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int totalTime = this.audioService.getDuration();
                if (totalTime != -1) {
                    setTotalTimeText(TimeFormat.formatTime(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, progressUpdater is scheduled 1000 ms later on the seek bar's
                    // queue to continue the updates.
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The static current playlist is set before the SAVE service is started, so the manager's slot
     * already holds this screen's list; the PLAYLIST_SAVED reply is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent plIntent = new Intent("com.peldatia.Audio68228.PlaylistManager.action.SAVE", null, this, Audio68228_PlaylistManager.class);
        plIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", "Audio68228_playlist.json");
        Audio68228_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(plIntent);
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

    /**
     * Routes the transport buttons and the shuffle and repeat boxes. Play, pause and stop go to
     * the service as start intents. Previous and next go to the service only when it plays this
     * playlist; otherwise they move the local current index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play always hands this playlist to the service first, so it switches the
                    // service to this list even if the service held another.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.notifyPlaylistChanged();
                    Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Playback resumes at this playlist's current index, or at 0 without a
                    // playlist.
                    audioIntent.putExtra("com.peldatia.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(SkipReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a tap turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                // a toast for each.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Handles context choices by group id; the item id holds the list position, and adding
     * listOffset gives the playlist index. Each recognised group returns true even when a null
     * check or a disabled flag skips its action, so the click always counts as consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem deleteItem;
        AudioItem cancelItem;
        AudioItem downloadItem;
        AudioItem downloadAndPlayItem;
        AudioItem infoItem;
        int id = item.getItemId();
        // An id of -1 carries no position and goes to the superclass.
        if (id != -1) {
            int position = this.listOffset + id;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                        return true;
                    }
                    return true;
                case 2:
                    if (this.notificationEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                        return true;
                    }
                    return true;
                case 3:
                    if (this.alarmEnabled) {
                        startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                        return true;
                    }
                    return true;
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(position);
                            if (shareItem != null) {
                                String shareText = buildTrackLabel(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getDisplayName(this, this.themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                        return true;
                    }
                    return true;
                case 6:
                    // Stores the item and shows progress dialog 3; onPrepareDialog starts the
                    // lookup for it.
                    if (!(this.playlist == null || (infoItem = this.playlist.getItem(position)) == null)) {
                        infoItem.getPlayerType().isLiveStream();
                        this.itemPendingInfo = infoItem;
                        showDialog(3);
                        return true;
                    }
                    return true;
                case 11:
                    // Download-and-play applies only to cacheable items that are not live streams;
                    // without a bound cache service, the request goes out as a DOWNLOAD intent
                    // with AUTOPLAY true.
                    if (!(this.playlist == null || (downloadAndPlayItem = this.playlist.getItem(position)) == null || !downloadAndPlayItem.isCacheable() || downloadAndPlayItem.getPlayerType().isLiveStream())) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(downloadAndPlayItem.getUri(), false, true);
                            return true;
                        }
                        Intent intent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.peldatia.extra.FROM_URI", downloadAndPlayItem.getUri());
                        intent.putExtra("com.peldatia.extra.AUTOPLAY", true);
                        startService(intent);
                        return true;
                    }
                    return true;
                case 12:
                    // Same as group 11, but the download does not start playback.
                    if (!(this.playlist == null || (downloadItem = this.playlist.getItem(position)) == null || !downloadItem.isCacheable() || downloadItem.getPlayerType().isLiveStream())) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(downloadItem.getUri(), false, false);
                            return true;
                        }
                        Intent downloadIntent = new Intent("com.peldatia.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.peldatia.extra.FROM_URI", downloadItem.getUri());
                        downloadIntent.putExtra("com.peldatia.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                        return true;
                    }
                    return true;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null && (cancelItem = this.playlist.getItem(position)) != null) {
                        this.audioCacheService.cancelDownload(cancelItem.getUri());
                        return true;
                    }
                    return true;
                case 14:
                    playTrack(position);
                    return true;
                case 15:
                    playTrack(position);
                    return true;
                case 16:
                    // Pause (16) and stop (17) act only when the service plays this playlist and
                    // position is its current track.
                    if (!(this.audioService == null || this.playlist == null || (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(position)))) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    return true;
                case 17:
                    if (!(this.audioService == null || this.playlist == null || (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(position)))) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        return true;
                    }
                    return true;
                case 18:
                    if (!(this.audioService == null || this.playlist == null)) {
                        boolean shouldRefreshUI = false;
                        // Restarting a track the service is not playing only resets its cached
                        // progress to 0, which needs the cache service. For the current track the
                        // service also seeks to 0.
                        if (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(position)) {
                            if (this.audioCacheService != null) {
                                shouldRefreshUI = true;
                                this.audioCacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
                            }
                        } else {
                            shouldRefreshUI = true;
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItem(position).getUri(), 0);
                            }
                        }
                        if (shouldRefreshUI) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                            return true;
                        }
                        return true;
                    }
                    return true;
                case 19:
                    // Deletes through the bound cache service, or sends a DELETE intent when the
                    // service is not bound.
                    if (this.playlist != null && (deleteItem = this.playlist.getItem(position)) != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(deleteItem.getUri());
                            return true;
                        }
                        Intent deleteIntent = new Intent("com.peldatia.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.peldatia.extra.FROM_URI", deleteItem.getUri());
                        startService(deleteIntent);
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the layout, controls and theme, restores dialog and title state from the bundle,
     * then obtains the playlist. It builds the playlist directly when it is not expandable, loads
     * it through the manager when it is, or leaves it to the manager's pending broadcast when a
     * load or save is already running. Binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The transport controls come from a stub inflated with the music_controls layout; when
        // inflation yields nothing, the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own root id.
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView statusText = (TextView) inflated.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // If parsing fails, the title keeps the layout's text color.
                        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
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
        if (this.themeId == -1) {
            this.themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.configureHomeButton(actionBar, false, homeAsUpDecider.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView list = getListView();
        registerForContextMenu(list);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio68228_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        boolean showTrackInfo = false;
        // A pending info item means a lookup was cut off, so track info is shown again; otherwise
        // the stored ShowingTrackInfo flag decides.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.itemPendingInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.itemPendingInfo != null) {
                showTrackInfo = true;
            } else {
                showTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            // The spinner request and the refresh-action flag survive recreation so
            // onCreateOptionsMenu can restore them.
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsSync = false;
        // While the manager is loading or saving, its completion broadcast will deliver the
        // playlist, so no new load starts here. The expandable flags are computed only on a fresh
        // start, because the bundle restored them otherwise.
        if (!(Audio68228_PlaylistManager.isLoading(this) || Audio68228_PlaylistManager.isSaving(this))) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio68228_track_types, R.array.Audio68228_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge;
                // Restoring track info passes a max age of 0 instead of 24 hours.
                if (showTrackInfo) {
                    maxAge = 0;
                } else {
                    maxAge = Audio68228_PlaylistManager.MILLISECS_IN_A_DAY;
                }
                loadPlaylist(maxAge);
            } else {
                // Not expandable: the playlist is built synchronously from the resource arrays and
                // shown at once.
                this.playlist = new PlaylistExpander(this).setPath("Audio68228/playlist_487280_408968_68228")
                        .setResources(this, R.array.Audio68228_track_files, R.array.Audio68228_track_titles, R.array.Audio68228_track_descriptions, R.array.Audio68228_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setTag(getClass().getName()).build();
                refreshList(list);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio68228_track_types, R.array.Audio68228_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio68228_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        LifecycleTracker.onCreate(this);
        AppHelper.initialize(this);
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotationValue = defaultDisplay.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each item id is the raw list position, and the
     * group id selects the action in onContextItemSelected. The ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adjustedId = this.listOffset + info.position;
        if (this.playlist != null && this.playlist.hasIndex(adjustedId)) {
            AudioItem selectedItem = this.playlist.getItem(adjustedId);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only when the item exists; a null item still gets the
                // enabled ringtone, notification, alarm and share entries under a generic title.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is About, 2 shows track info inside trackInfoView, and 3 is the indeterminate
     * progress dialog shown during a lookup. Their content is filled in onPrepareDialog, which
     * runs before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return AboutDialogHelper.buildAboutDialog(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this)).setOnCancelListener(new InfoDialogCancelListener(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new ProgressDialogCancelListener(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the list menu and then the default menu. The share provider's intent is set only
     * here, so its text reflects the track as of menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            // Keeps the refresh item for later spinner changes and shows a spinner requested
            // before the menu existed.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup, then drops the service reference and the background image's
     * drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.itemPendingInfo = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Plays the tapped row; a negative adjusted position is ignored.
        int adjustedPosition = this.listOffset + position;
        if (adjustedPosition >= 0) {
            playTrack(adjustedPosition);
        }
        super.onListItemClick(list, v, position, id);
    }

    /**
     * Shuffle items set handled to false after applying the mode, so ThemeHelper and the
     * superclass still see them. Repeat items count as handled only when a playlist exists. The
     * method returns true when this switch, ThemeHelper or the superclass handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll state is saved before expanding, so refreshList can restore it when
                // the new playlist arrives.
                savePlaylistScrollState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService svc = this.audioService;
                    if (isPlayingPlaylist() && svc.hasCurrentTrack()) {
                        // The playlist index of the service's current item minus listOffset gives
                        // the list row to select.
                        getListView().setSelection(this.playlist.indexOf(svc.getCurrentItem()) - this.listOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached without a playlist, or when the service does not play this playlist or
                // has no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (handled || ThemeHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Saves scroll position and current-track state each time the screen leaves the
        // foreground.
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaylistScrollState();
        this.retainingConfig = false;
    }

    /**
     * For dialog 2, each metadata section hides its heading, line and text together when the value
     * is null or empty; the title instead falls back to track_has_no_title. For dialog 3, the
     * lookup matches the item: stream info for live streams, otherwise asset or file info, with
     * the task stored in infoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // InfoScrollTask is posted rather than run now, so it runs after the
                            // dialog's views have been laid out.
                            scroller.post(new InfoScrollTask(this, scroller));
                        }
                    }
                }
            }
        } else if (id == 3) {
            if (this.itemPendingInfo != null) {
                AudioItem item = this.itemPendingInfo;
                if (item.getPlayerType().isLiveStream()) {
                    this.itemPendingInfo = item;
                    UrlInfoCallback callback = new UrlInfoCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    this.infoTask = task;
                    task.execute(item.getUri());
                    return;
                }
                this.itemPendingInfo = item;
                InfoCallback2 callback = new InfoCallback2(this, item);
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    this.infoTask = task;
                    try {
                        String filename = item.getUri();
                        // Asset URIs are relative to the playlist folder. For example, folder
                        // "music" and uri "a.mp3" open "music/a.mp3", while a null or empty folder
                        // opens the uri as it is.
                        String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                        if (!(folder == null || "".equals(folder))) {
                            filename = folder + "/" + filename;
                        }
                        task.execute(getAssets().openFd(filename));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.itemPendingInfo = null;
                        if (this.handler != null) {
                            this.handler.post(new InfoErrorTask(this, item));
                        }
                    }
                } else {
                    FileInfoTask task = new FileInfoTask(callback);
                    this.infoTask = task;
                    task.execute(item.getUri());
                }
            } else if (this.handler != null) {
                // Dialog 3 shown with no pending item posts the no-item callback.
                this.handler.post(new InfoNoItemTask(this));
            }
        }
    }

    /**
     * Before each showing of the menu, checks the submenu entries that match the stored shuffle
     * and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int id;
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem selectedItem = shuffleMenu.findItem(id);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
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
                MenuItem selectedItem = repeatMenu.findItem(id);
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
        // For an expandable playlist, resyncs with the manager's stored status: EXPANDED runs the
        // expansion again and SAVED reloads the file with a one-day max age; any other status does
        // nothing.
        if (this.playlistExpandable) {
            LifecycleTracker.onRestart();
            PlaylistStatus status = Audio68228_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(Audio68228_PlaylistManager.MILLISECS_IN_A_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the list state, the info dialog contents, the scroll offset (only while the info
        // dialog is shown), the spinner and refresh flags and the title; onCreate and
        // onRestoreInstanceState read each key back.
        super.onSaveInstanceState(savedInstanceState);
        this.listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", this.listState);
        if (this.itemPendingInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.itemPendingInfo);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View itemScroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (itemScroller != null) {
                this.trackInfoScrollY = itemScroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless a binding exists or is in progress, binds the cache
        // service, registers each of the three receivers once and then syncs the seek bar. Every
        // binding and receiver made here is released in onStop.
        super.onStart();
        LifecycleTracker.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
        this.playerMode = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent audioIntent = new Intent("com.peldatia.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.peldatia.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound while the screen is started; its connection loads its cache.
        bindService(new Intent("com.peldatia.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.peldatia.broadcast.STATE_CHANGED");
            filter.addAction("com.peldatia.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.peldatia.broadcast.POSITION_CHANGED");
            filter.addAction("com.peldatia.broadcast.TRACK_CHANGED");
            filter.addAction("com.peldatia.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio68228$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.peldatia.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.peldatia.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio68228$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.peldatia.Audio68228.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.peldatia.Audio68228.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio68228$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Runs last so an already bound service can repaint the controls; before the connection
        // arrives it only disables the seek bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving, cancels
        // trackInfoTask, unbinds both services and unregisters the receivers, so no broadcast
        // reaches a stopped screen.
        super.onStop();
        if (this.playlistExpandable && !Audio68228_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // A binding still in progress is unbound too, because bindService has already been called
        // for it.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        unbindService(this.cacheConnection);
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next updateSeekBar and setTrackTitle look them up
        // again and refill the title.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears a stored spinner request so the next menu creation does not show it.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
