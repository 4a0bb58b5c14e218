/*
 * Handles playlist requests sent as intents: each load, expand or save runs in turn on the
 * IntentService worker thread, and its result goes out as a broadcast. onHandleIntent chooses the
 * work by action. A load uses loadPlaylist. An expansion merges string-array resources into the
 * stored playlist through PlaylistExpander. A save uses savePlaylist, which an expansion can
 * trigger itself. Every stage passes through writeStatus, which keeps the status in a field and in
 * private shared preferences for the static query helpers, while a CANCEL intent handled in
 * onStartCommand flips volatile state that the worker inspects after each long call.
 */
package com.peldatia;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves the playlist
 * on a separate handler thread and reports the outcome by broadcast.
 */
public class Audio68233_PlaylistManager extends IntentService {


    // Actions that the service can take
    private static final String ACTION_LOAD = "com.peldatia.Audio68233.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.peldatia.Audio68233.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.peldatia.Audio68233.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.peldatia.Audio68233.PlaylistManager.action.CANCEL";

    /**
     * Extras read from requests. When absent, the resource ids fall back to 0 and the maximum age
     * to one day.
     */
    private static final String EXTRA_FILENAME = "com.peldatia.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.peldatia.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.peldatia.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Broadcast receiver identifiers
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.peldatia.Audio68233.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.peldatia.Audio68233.PlaylistManager.broadcast.ERROR";

    /**
     * Extras attached to broadcasts: a PlaylistStatus name under EXTRA_STATUS and, for expansion,
     * the playlist id under EXTRA_PLAYLIST_ID.
     */
    private static final String EXTRA_STATUS = "com.peldatia.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.peldatia.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * writeStatus stores the status name under this file and key, and readStatus looks it up
     * there, so the two must stay in step.
     */
    private static final String SHARED_PREFS = "com.peldatia.Audio68233.PlaylistManager";
    private static final String SHARED_PREFS_STATUS = "STATUS";


    /**
     * The most recent status from writeStatus. The error and NOT_LOADED broadcasts copy its name,
     * which is why each is preceded by a write. It is volatile because onDestroy reads it on the
     * main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised on the main thread by a CANCEL intent and checked by the worker between steps.
     */
    private volatile boolean cancelled;
    /**
     * File task for the load or save under way, kept in a field so onStartCommand and onDestroy
     * can set it to cancelled while load is still running.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Expander for the expand request under way, cancelled through the same path.
     */
    private volatile PlaylistExpander expander;

    /**
     * Static, so it survives the service instance and is reachable through getPlaylist.
     * setPlaylist writes it on the worker thread after a successful load or expansion.
     */
    private static Playlist currentPlaylist;



    /**
     * The string passed up names the IntentService worker thread.
     */
    public Audio68233_PlaylistManager() {
        super("Audio68233_PlaylistManager");
    }


    /**
     * Call this method to get the loaded playlist, or null if none has been
     * set yet
     *
     * @return Playlist object or null
     */
    static Playlist getPlaylist() { return currentPlaylist; }

    /**
     * Creates a PlaylistFile, loads filename into it, and returns the playlist only if the load
     * was not cancelled, did not fail, and is within the age limit. Otherwise it returns null,
     * with STALE, NOT_FOUND or ERROR_LOADING left in status. A cancelled load, or a failure
     * reported without an exception, writes no status here. The field is set before load so a
     * cancel arriving meanwhile reaches this task.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before load, so the time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed() ) {
                    long age = now - playlistFile.lastModified;

                    // Worked case: with the one-day default of 86,400,000 ms, a file whose
                    // lastModified is 90,000,000 ms before now is over the limit and is STALE. A
                    // lastModified in the future makes the age negative, which is also treated as
                    // stale.
                    boolean isTooOld = maxAgeMillisecs > 0 &&
                            (age < 0 || age > maxAgeMillisecs);

                    if (isTooOld) {
                        writeStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // The FileNotFoundException handler comes before the IOException one, so a missing
                // file yields NOT_FOUND and not ERROR_LOADING.
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;

    }

    /**
     * Returns the stored status for any context, so components outside the service can follow
     * progress. Nothing stored gives UNKNOWN, and a stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException. The result is whatever any instance
     * last wrote, even one that has stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null
                && sharedPreferences.contains(SHARED_PREFS_STATUS)) {
            String deserialised =
                    sharedPreferences.getString(SHARED_PREFS_STATUS, status.name());
            status = PlaylistStatus.valueOf(deserialised);
        }
        return status;
    }


    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves playlist under filename and, if that succeeds, broadcasts PLAYLIST_SAVED with the
     * filename. A null playlist, a null or empty filename, or an IOException during save each lead
     * to ERROR_SAVING and one error broadcast. SAVED is written ahead of the broadcast so a
     * receiver reading the status sees the final state.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null
                && filename != null && !"".equals(filename)) {
            writeStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);

            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    saved = true;
                    writeStatus(PlaylistStatus.SAVED);
                    Intent completed = new Intent();
                    completed.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                    completed.addCategory(Intent.CATEGORY_DEFAULT);
                    completed.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(completed);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both the invalid-input path and the caught IOException land here, giving a single report
        // per failed save.
        if (!saved) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Sets the field and then stores the name through commit, which writes synchronously on the
     * worker thread, so the stored status is current before any following step or broadcast.
     */
    private void writeStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences =
                getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS, newStatus.name());
                editor.commit();
            }
        }

    }

    /**
     * Broadcasts ACTION_BROADCAST_ERROR with the current status name, adding the filename and
     * playlist id only when each is non-null. It reads the field rather than an argument, so
     * callers write the failure status before calling it.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(ACTION_BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(error);
    }

    /**
     * The helpers use the stored status, not the field, so they need no running service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * When the service is destroyed, a pending or running load is marked cancelled and a pending
     * or running expander is cancelled. While the status is SAVING the file task is not touched,
     * so an ongoing save finishes writing.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning()  || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Executes on the IntentService worker thread, one queued intent at a time, so later requests
     * wait for the current one.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                // The LOADING status is written before the filename is checked, so invalid
                // requests also pass through it.
                writeStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age is one day
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // A null or empty filename fails at once with ERROR_LOADING and no file is opened.
                // Passing 0 or less disables the age check.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                    // A cancellation from any source overrides a successful load: a returned
                    // playlist is then neither stored nor broadcast.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent completed = new Intent();
                            completed.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            completed.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast is sent so a receiver calling getPlaylist
                            // finds the new playlist.
                            setPlaylist(playlist);
                            completed.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(completed);
                        }
                    } else {
                        Intent completed = new Intent();
                        completed.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        completed.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent is whatever loadPlaylist left. It is NOT_FOUND, STALE or
                        // ERROR_LOADING, or still LOADING when load reported failure without
                        // throwing.
                        completed.putExtra(EXTRA_STATUS, status.name());
                        completed.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(completed);

                    }

                } else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is written before the base playlist check, so isExpanding may briefly
                // read true for a request that then fails straight away.
                writeStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on whatever a prior load or expansion stored. If nothing is
                // stored, the request fails with ERROR_EXPANDING and no playlist id.
                Playlist basePlaylist = currentPlaylist;

                if (basePlaylist != null) {
                    // Taken up front so that error broadcasts carry the id of the playlist this
                    // request targeted.
                    final String requestPlaylistId = basePlaylist.getId();
                    // Without the extra, the id stays 0, which getStringArray cannot resolve, so
                    // it throws Resources.NotFoundException.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename is not caught by this test. savePlaylist rejects it later
                    // and reports ERROR_SAVING after EXPANDED has been broadcast.
                    boolean saveWhenFinished = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                    Playlist playlist = null;
                    // Checked here and again after expansion, because a cancel can arrive from
                    // onStartCommand while build() is running.
                    if (cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;

                    } else {
                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before build runs so that onStartCommand can
                                // cancel it partway through.
                                expander =
                                        new PlaylistExpander(this, basePlaylist.getId(),
                                                basePlaylist.getName());

                                if (expander != null) {
                                    String[] files =
                                            resources.getStringArray(filesResId);
                                    String[] titles =
                                            resources.getStringArray(titlesResId);
                                    String[] descriptions =
                                            resources.getStringArray(descsResId);
                                    String[] trackTypes =
                                            resources.getStringArray(typesResId);

                                    // The result keeps the base playlist's id, name, description,
                                    // attributes, tracks and options, and adds tracks built from
                                    // the four arrays. If build returns null, the code below
                                    // reports ERROR_EXPANDING.
                                    playlist = expander.setDescription(basePlaylist.getDescription())
                                            .setAttributes(basePlaylist.getAttributes())
                                            .setTracks(basePlaylist.getTracks())
                                            .setOptions(basePlaylist.getOptions())
                                            .addTracks(files, titles,
                                                    descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }

                    }

                    // Tested before the result, so an expansion interrupted by a cancel is
                    // reported as CANCELLED_EXPANDING even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, requestPlaylistId);

                    } else if (playlist != null) {
                        writeStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent completed = new Intent();
                            completed.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            completed.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored ahead of the broadcast, as in the load path.
                            setPlaylist(playlist);
                            completed.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(completed);
                        }

                        // The save runs inside this same call after the EXPANDED broadcast, so
                        // receivers get EXPANDED first and then either SAVED or an error.
                        if (saveWhenFinished) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, requestPlaylistId);
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // When the inputs are valid, savePlaylist rewrites SAVING. Otherwise it replaces
                // it with ERROR_SAVING, and if no playlist is stored nothing is written to disk.
                writeStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME)
                );
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread before the intent joins the worker queue, which makes it the only
     * place a cancel can reach work already in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Raised first so a request that has not reached its cancel checks yet still
                // observes it.
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf asks the system to stop the service, which results in onDestroy.
                stopSelf();
            }
        }
        // The super call queues the intent, so a CANCEL intent later reaches onHandleIntent too,
        // where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
