/*
 * Carries out playlist file jobs one intent at a time on the IntentService worker: LOAD reads a
 * file and checks its age, EXPAND builds a fuller playlist from the current one plus four
 * string-array resources and may then save it, and SAVE writes the current playlist. The static
 * currentPlaylist is the hand-off point: callers set it through setPlaylist before EXPAND or SAVE
 * and read it through getPlaylist after a LOADED or EXPANDED broadcast. Every status change is
 * committed to shared preferences, so getStatus and the helpers built on it answer from any
 * context, even after this service instance has stopped.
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

/**
 * Runs Audio68053's LOAD, EXPAND and SAVE intents one at a time on the IntentService worker
 * thread. Each step writes its status to a field and to shared preferences, so the screen can poll
 * it through the static helpers; results go out as broadcasts.
 */
public class Audio68053_PlaylistManager extends IntentService {

	/**
	 * Last status set by setStatus; mirrors the preference value and is what broadcast puts in
	 * EXTRA_STATUS and what onDestroy checks.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The file job in progress; volatile because onStartCommand and onDestroy on the main thread
	 * mark it cancelled while the worker thread is using it.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL and never cleared within this instance, so every later LOAD or EXPAND
	 * handled by the same instance ends as cancelled; SAVE does not look at it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives service instances; it is the input to EXPAND and SAVE and the output
	 * of LOAD and EXPAND.
	 */
	private static Playlist currentPlaylist;

	public static final String ACTION_LOAD = "com.peldatia.Audio68053.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.peldatia.Audio68053.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.peldatia.Audio68053.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.peldatia.Audio68053.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.peldatia.Audio68053.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.peldatia.Audio68053.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_PLAYLIST_ID = "com.peldatia.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.peldatia.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.peldatia.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.peldatia.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Read by LOAD with MILLISECS_IN_A_DAY as the default; zero or less turns the age check off in
	 * loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * When true on an EXPAND, a successful expansion is followed by a save to the intent's
	 * EXTRA_FILENAME.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.peldatia.PlaylistManager.extra.STATUS";

	public static final String STATUS_PREFERENCES_FILE = "com.peldatia.Audio68053.PlaylistManager";
	public static final String STATUS_PREFERENCES_KEY = "STATUS";

	/** The maximum age of a loaded file when a LOAD intent gives none: a day. */
	public static final long MILLISECS_IN_A_DAY = 86400000L;

	public Audio68053_PlaylistManager() {
		super("Audio68053_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the preference, not the field, so it reports the last committed status of any
	 * instance; with nothing stored it returns UNKNOWN. valueOf throws IllegalArgumentException if
	 * the stored text is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		SharedPreferences preferences = context.getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE);
		return PlaylistStatus.valueOf(preferences.getString(STATUS_PREFERENCES_KEY, PlaylistStatus.UNKNOWN.name()));
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as saving as well, because an EXPAND ends in a save when
	 * EXTRA_SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/** Whether a LOAD, EXPAND or SAVE is under way. */
	static boolean isInUse(ContextWrapper context) {
		return isSaving(context) || (getStatus(context) == PlaylistStatus.LOADING);
	}

	/**
	 * commit() writes synchronously, so a poll through getStatus right after this call already
	 * sees the new value; the disk write happens on whatever thread calls this, normally the
	 * worker.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		getSharedPreferences(STATUS_PREFERENCES_FILE, Context.MODE_PRIVATE).edit().putString(STATUS_PREFERENCES_KEY, status.name()).commit();
	}

	/**
	 * Sends an implicit broadcast in the default category; EXTRA_STATUS carries the status field
	 * at send time, and the filename and playlist id extras are added only when non-null.
	 */
	private void broadcast(String action, String filename, String playlistId, boolean withStatus) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (withStatus) {
			intent.putExtra(EXTRA_STATUS, status.name());
		}
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * A playlist only when the file loaded and is no older than maxAgeMillisecs (zero or less
	 * turns the check off); otherwise null with status STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		store = new PlaylistFile();
		try {
			// The clock is read before the load, so time spent reading the file does not add to
			// the age.
			long now = System.currentTimeMillis();
			store.load(this, filename);
			// A cancelled or failed load without an exception sets no status here, so LOADING
			// stays in place and null is returned.
			if (!store.isCancelled() && !store.isFailed()) {
				long age = now - store.lastModified;
				// Example: maxAgeMillisecs 86400000 and a file written 3600000 ms before gives age
				// 3600000, so FRESH; age 90000000 gives STALE, and so does a negative age from a
				// modification time later than now.
				if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
					playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
				else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException while writing all end with status ERROR_SAVING and an ERROR
	 * broadcast that carries it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcast(BROADCAST_PLAYLIST_SAVED, filename, null, false);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcast(BROADCAST_ERROR, filename, null, true);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a pending or running load is only marked
		// CANCELLED, and a pending or running expansion is cancelled, before the service is torn
		// down.
		if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * A CANCEL takes effect here, on the main thread, while a job runs in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The CANCEL intent still goes on to super and is queued, but onHandleIntent matches none
		// of its action branches for it, so it has no further effect there.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent carries no action or extras, so there is nothing to handle.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String filename = intent.getStringExtra(EXTRA_FILENAME);

		if (ACTION_LOAD.equals(action)) {
			// LOADING is committed before the filename check, so pollers see the job even when it
			// fails at once.
			setStatus(PlaylistStatus.LOADING);
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcast(BROADCAST_ERROR, filename, null, true);
				return;
			}
			Playlist playlist = loadPlaylist(filename, intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY));
			// store is non-null here because loadPlaylist always assigns it; a cancel wins over
			// any result, so even a loaded playlist is dropped.
			if (cancelled || store.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcast(BROADCAST_ERROR, filename, null, true);
			}
			else if (playlist != null) {
				currentPlaylist = playlist;
				broadcast(BROADCAST_PLAYLIST_LOADED, filename, null, false);
			}
			else {
				// Sent for STALE, NOT_FOUND and ERROR_LOADING, and for a failed load that left
				// LOADING; receivers tell these apart by the status extra.
				broadcast(BROADCAST_PLAYLIST_NOT_LOADED, filename, null, true);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Read once into a local, so the same playlist is used for the build and for the id in
			// the broadcasts even if setPlaylist is called during the build.
			Playlist original = currentPlaylist;
			if (original == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcast(BROADCAST_ERROR, null, null, true);
				return;
			}
			Playlist playlist = null;
			if (!cancelled) {
				// All four resource-id extras must name string-array resources; each defaults to 0
				// when absent, and getStringArray throws Resources.NotFoundException for an id
				// with no resource.
				Resources resources = getResources();
				// Kept in a field so onStartCommand and onDestroy can cancel it while build() runs
				// on this thread.
				expander = new PlaylistExpander(this, original.getId(), original.getName());
				playlist = expander
					.setDescription(original.getDescription())
					.setTracks(original.getTracks())
					.addTracks(resources.getStringArray(intent.getIntExtra(EXTRA_FILES_RES_ID, 0)),
							   resources.getStringArray(intent.getIntExtra(EXTRA_TITLES_RES_ID, 0)),
							   resources.getStringArray(intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0)),
							   resources.getStringArray(intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0)))
					.build();
			}
			// expander can be null here only when the build was skipped because cancelled was
			// already set, and that case is covered by cancelled alone.
			if (cancelled || ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcast(BROADCAST_ERROR, null, original.getId(), true);
			}
			else if (playlist != null) {
				// EXPANDED is broadcast before any save; savePlaylist then moves the status to
				// SAVED or ERROR_SAVING and sends a broadcast of its own.
				setStatus(PlaylistStatus.EXPANDED);
				currentPlaylist = playlist;
				broadcast(BROADCAST_PLAYLIST_EXPANDED, null, playlist.getId(), false);
				if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
					// filename comes from the EXPAND intent; if it is missing or empty the
					// expansion still counts as done, but the save reports ERROR_SAVING.
					savePlaylist(playlist, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcast(BROADCAST_ERROR, null, original.getId(), true);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// currentPlaylist is read at call time; when none has been set the save reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		}
	}
}
