/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts whose actions are the BROADCAST_ constants. A load
 * reads a PlaylistFile and accepts it only if the file's age is within the requested limit. An
 * expand builds a new playlist from the current one plus tracks named in string-array resources,
 * and can chain into a save. Each step records a PlaylistStatus both in the status field and in a
 * private shared-preferences file, so the static isLoading, isSaving and isExpanding checks can
 * read it from any component that has a context. Cancel requests are caught in onStartCommand on
 * the main thread, where they flag the running store or expander so the worker can notice and
 * report the cancellation.
 */
package com.peldatia;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio68229_PlaylistManager extends IntentService {

    /**
     * Last status given to setStatus; volatile because onDestroy on the main thread reads it while
     * the worker thread writes it, and the error and not-loaded broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * PlaylistFile of the latest load or save; cancel requests and onDestroy set its state to
     * CANCELLED from the main thread.
     */
    private volatile PlaylistFile store;
    /**
     * Builder of the latest expansion, kept in a field so a cancel request can stop it mid-build;
     * it stays here after that expansion ends.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by an ACTION_CANCEL request and never cleared, so every later load or expand handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives this service instance and is what expand and save requests work on.
     */
    private static Playlist currentPlaylist;

    public static final String ACTION_LOAD = "com.peldatia.Audio68229.PlaylistManager.action.LOAD";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.peldatia.Audio68229.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.peldatia.Audio68229.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_SAVE = "com.peldatia.Audio68229.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.peldatia.Audio68229.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_EXPAND = "com.peldatia.Audio68229.PlaylistManager.action.EXPAND";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.peldatia.Audio68229.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_CANCEL = "com.peldatia.Audio68229.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_ERROR = "com.peldatia.Audio68229.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.peldatia.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.peldatia.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.peldatia.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.peldatia.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.peldatia.PlaylistManager.extra.STATUS";

    public static final String STATUS_PREFERENCES_FILE = "com.peldatia.Audio68229.PlaylistManager";
    public static final String STATUS_PREFERENCES_KEY = "STATUS";

    /**
     * 24 h x 60 min x 60 s x 1000 ms = 86,400,000; the default maximum age for a load.
     */
    public static final long MILLISECS_IN_A_DAY = 86400000L;

    static Playlist getCurrentPlaylist() {

        return Audio68229_PlaylistManager.currentPlaylist;

    }

    /**
     * Returns the playlist only when the file is fresh, otherwise null with the status saying why.
     * With the default limit, a file modified 3,600,000 ms before now is FRESH, and one modified
     * 90,000,000 ms ago is STALE. A limit of zero or less turns the age check off, and a negative
     * age, from a modification time later than now, counts as stale.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {

        Playlist playlist = null;
        store = new PlaylistFile();

        if (null!=store) {

            try {

                // Get the current time
                long now = System.currentTimeMillis();

                // Load the playlist from the file.
                store.load(this, filename);

                // Calculate if the file has expired
                if (!store.isCancelled() && !store.isFailed()) {

                    long age = (now - store.lastModified);

                    if (maxAgeMillisecs <= 0 || ((age >= 0) && (age <= maxAgeMillisecs))) {

                        playlist = store.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                    } else {

                        setStatus(PlaylistStatus.STALE);

                    }

                }

            } catch (FileNotFoundException ex) {

                // This catch has to precede the IOException one because FileNotFoundException is a
                // subclass of it; a missing file becomes NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {

                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return playlist;

    }

    // Reads the last status stored in the shared preferences.
    static PlaylistStatus readStatus(ContextWrapper context) {

        // UNKNOWN is returned when nothing has been stored; a stored string matching no
        // PlaylistStatus name makes valueOf throw IllegalArgumentException.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (null!=preferences) {

            if (preferences.contains(STATUS_PREFERENCES_KEY)) {

                String s = preferences.getString(STATUS_PREFERENCES_KEY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(s);

            }

        }

        return status;

    }

    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;

    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING. On success it
     * broadcasts the filename and returns early, so the error tail runs only on rejection or an
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((null!=playlist) && (null!=filename) && !"".equals(filename)) {

            // While the status is SAVING, onDestroy leaves the store alone.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistFile(playlist);

            if (null!=store) {

                try {

                    store.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();

                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(intent);

                    return;

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Writes the field first, then persists the enum name with commit, which writes synchronously,
     * so readStatus elsewhere sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences preferences = getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (null!=preferences) {

            SharedPreferences.Editor editor = preferences.edit();

            if (null!=editor) {

                editor.putString(STATUS_PREFERENCES_KEY, status.name());
                editor.commit();

            }

        }

    }

    /**
     * Sends the current status field, so setStatus must be called before this; filename and
     * playlistId are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (null != filename) {

            intent.putExtra(EXTRA_FILENAME, filename);

        }

        if (null != playlistId) {

            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        }

        sendBroadcast(intent);

    }

    /**
     * These static checks read the persisted status, not a live instance, so they answer without a
     * reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {

        return (readStatus(context) == PlaylistStatus.EXPANDING);

    }

    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

    }

    /**
     * EXPANDING also counts here, so during an expansion both isLoading and isSaving return true.
     */
    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

    }

    public Audio68229_PlaylistManager() {

        super("Audio68229_PlaylistManager");

    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    /**
     * A store is not cancelled while the status is SAVING, so a save already underway is not
     * marked cancelled.
     */
    @Override
    public void onDestroy() {

        if ((status != PlaylistStatus.SAVING) && (null != store) && (store.isPending() || store.isRunning())) {

            store.state = TaskState.CANCELLED;

        }

        if ((null != expander) && (expander.isPending() || expander.isRunning())) {

            expander.cancel();

        }

        super.onDestroy();

    }

    /**
     * Runs on the main thread as each request arrives, so a cancel takes effect while an earlier
     * request is still in onHandleIntent. The cancel intent is still passed to super and queued,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null != intent) {

            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;

                // Clean up.
                if (null != store) {

                    store.state = TaskState.CANCELLED;

                }

                if (null != expander) {

                    expander.cancel();

                }

                stopSelf();

            }

        }

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Handles one queued request at a time on the worker thread; each branch records a starting
     * status, does the work, then broadcasts the outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (null != intent) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);

                // A null or empty filename is rejected with ERROR_LOADING before any file access.
                if ((null != filename) && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Counts as cancelled if this instance got a cancel request, the store was
                    // marked cancelled, or an expander left from an earlier expand request was
                    // cancelled.
                    if (!cancelled && ((null == store) || !store.isCancelled()) &&
                        ((null == expander) || !expander.isCancelled())) {

                        if (null != playlist) {

                            if (null != playlist) {

                                final Intent loadedIntent = new Intent();

                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Stored before the broadcast so a receiver calling
                                // getCurrentPlaylist already sees the new playlist.
                                currentPlaylist = playlist;

                                loadedIntent.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(loadedIntent);

                            }

                        } else {

                            // No playlist without cancellation means not found, stale or failed;
                            // EXTRA_STATUS tells receivers which.
                            final Intent notLoadedIntent = new Intent();

                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(notLoadedIntent);

                        }

                    } else {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // A load or setCurrentPlaylist must have supplied this first; otherwise
                // ERROR_EXPANDING is broadcast with neither filename nor id.
                Playlist original = currentPlaylist;

                if (null!=original) {

                    final String originalId = original.getId();
                    // A missing extra leaves the id at 0, and getStringArray throws
                    // Resources.NotFoundException for an id it cannot resolve.
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename does not clear the flag;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (!cancelled) {

                        if (null != original) {

                            Resources resources = getResources();
                            if (null != resources) {

                                expander = new PlaylistExpander(this, original.getId(), original.getName());
                                if (null != expander) {

                                    final String[] files = resources.getStringArray(filesResourceId);
                                    final String[] titles = resources.getStringArray(titlesResourceId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                    // Copies description, author, creation time and tracks from
                                    // the original, then hands the four resource arrays to
                                    // addTracks.
                                    playlist = expander
                                        .setDescription(original.getDescription())
                                        .setAuthor(original.getAuthor())
                                        .setCreatedTime(original.getCreatedTime())
                                        .setTracks(original.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();

                                }

                            }

                        }

                    } else {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;

                    }

                    // Checked after build because a cancel from onStartCommand can flag the
                    // expander while it is still building.
                    if ((null != expander) && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);

                    } else if (null != playlist) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (null != playlist) {

                            Intent expandedIntent = new Intent();

                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(expandedIntent);

                        }

                        // Runs after the expanded broadcast, so receivers get EXPANDED first, then
                        // SAVED or an error for the filename.
                        if (saveAfterExpanding) {

                            savePlaylist(playlist, filename);

                        }

                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);

                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                }

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand.

            } else if (ACTION_SAVE.equals(action)) {

                // Uses whatever playlist is current; a null one ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);

            }

        }

    }

}
