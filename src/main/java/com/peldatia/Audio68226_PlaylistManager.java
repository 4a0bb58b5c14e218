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
 * <b>An intent service to load, expand, and save playlists.</b>
 * <p>Actions: LOAD, EXPAND, SAVE and CANCEL.</p>
 */
public class Audio68226_PlaylistManager extends IntentService {

// ##### FIELDS #############################################################

	private volatile boolean cancelled;
	/**
	 * These fields are volatile because onStartCommand runs on the main thread while
	 * onHandleIntent runs on the worker thread. A CANCEL has to be visible to the task that is
	 * already running.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile cacheFile;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This is static, so it outlives each service instance between intents. Only a successful LOAD
	 * or EXPAND, or setCurrentPlaylist, replaces it.
	 */
	private static Playlist currentPlaylist;

// ##### CONSTRUCTORS ######################################################

	public Audio68226_PlaylistManager() {
		super("Audio68226_PlaylistManager");
	}

// ##### PRIVATE METHODS ####################################################

	/**
	 * <b>Attempts to load a cached playlist from the local storage.</b>
	 * <p>If an existing cached playlist is retrieved, check to see if it's
	 * old and use the <code>maxage</code> setting to decide whether to refresh it.</p>
	 * @param filename a file name identifying the cached playlist
	 * @param maxage the maximum age of the file being loaded in milliseconds
	 * @return the decoded playlist, or null if unavailable or expired
	 */
    private Playlist loadPlaylist(String filename,long maxage) {

        Playlist playlist = null;

        // The file is stored in the field before reading, so a CANCEL arriving through
        // onStartCommand can mark this file while read is still in progress.
        cacheFile = new PlaylistFile();
        if (cacheFile != null) {
            
            try {
                
                // check last modified
                long now = System.currentTimeMillis();
                cacheFile.load(this,filename);
                // A lastModified later than now gives a negative age, which the check below treats
                // as stale.
                long age = (now - cacheFile.lastModified);

                // if a file was found load and decode it
                if (!cacheFile.isCancelled() && !cacheFile.isFailed()) {
                    // A maxage of zero or less skips the age check. Example: with the default of
                    // 86400000 ms, a file 90000000 ms old is STALE and null is returned.
                    if (maxage > 0 && (age < 0 || age > maxage)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after decode returns. An IOException from decode ends
                        // in ERROR_LOADING instead.
                        playlist = cacheFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                
            } catch (FileNotFoundException fnfe) {
                
                // A missing file is not logged. The caller then receives PLAYLIST_NOT_LOADED with
                // status NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException ioe) {
                
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            
        }

        return playlist;
    }

	/**
	 * <b>Saves a playlist to a local storage file.</b>
	 * @param playlist the playlist to save to local storage
	 * @param filename the name of the local storage file
	 */
    private void savePlaylist(Playlist playlist,String filename) {

		// A null playlist and a null or empty filename are rejected before any PlaylistFile is
		// created.
		if (playlist == null || filename == null || "".equals(filename)) {	

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);

		} else {

			setStatus(PlaylistStatus.SAVING);
			// This replaces any cacheFile left by an earlier load, so CANCEL and onDestroy act on
			// this write.
			cacheFile = new PlaylistFile(playlist);
			if (cacheFile != null) {

				try {

					cacheFile.save(this,filename);
					setStatus(PlaylistStatus.SAVED);

					// broadcast a "saved" message
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedIntent);

				} catch (IOException ioe) {

					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,null);

				}
			}
		}
	}

	/**
	 * <b>Sets the status of the playlist manager and stores it in the shared preferences.</b>
	 * @param status the new status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The preference file name carries this class's own prefix, so each manager class keeps a
		// separate status. commit() writes synchronously, so getStatus sees the value before any
		// broadcast that follows.
		SharedPreferences prefs = getSharedPreferences("com.peldatia.Audio68226.PlaylistManager",Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}

	}

	/**
	 * <b>Broadcasts an error message.</b>
	 * @param filename if the status is connected with this file then include it, otherwise leave it null
	 * @param playlistid if the status is connected with this playlist then include it, otherwise leave it null
	 */
	private void broadcastError(String filename, String playlistid) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.peldatia.Audio68226.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so setStatus must be called before broadcastError.
		errorIntent.putExtra("com.peldatia.PlaylistManager.extra.STATUS",status.name());
		if (filename != null) {
			errorIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME",filename);
		}
		if (playlistid != null) {
			errorIntent.putExtra("com.peldatia.PlaylistManager.extra.PLAYLIST_ID",playlistid);
		}
		sendBroadcast(errorIntent);
	}

// ##### DEFAULT METHODS ####################################################

	/**
	 * <b>Returns the 'current' playlist.</b>
	 */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

	/**
	 * Returns true if the <code>PlaylistManager</code> is currently expanding a playlist.
	 */
    static boolean isExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
   		return (status == PlaylistStatus.EXPANDING);
    }

	/**
	 * Returns true if the <code>PlaylistManager</code> is currently loading or expanding a playlist.
	 */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
   		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

	/**
	 * Returns true if the <code>PlaylistManager</code> is currently saving or expanding a playlist.
	 */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
   		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * This reads the persisted value, not the instance field, so it works without a running
     * service and returns the last status of a finished one. valueOf throws
     * IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.peldatia.Audio68226.PlaylistManager",Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusname = prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusname);
		}
		return status;
	}

    /**
     * <b>Sets the 'current' playlist.</b>
     * @param playlist the new current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();	
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			final String action = intent.getAction();

			// tasks: load, expand, save, cancel

			if ("com.peldatia.Audio68226.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				// parameters: filename, maxage (default one day)
				String filename = intent.getStringExtra("com.peldatia.PlaylistManager.extra.FILENAME");
				// Passing 0 or a negative value loads the file whatever its age.
				long maxage 	= intent.getLongExtra("com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS",AlarmManager.INTERVAL_DAY);

				if (filename == null || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);

				} else {

					// attempt to load a playlist
					Playlist playlist = loadPlaylist(filename,maxage);

					// if not cancelled notify the caller
					if (cancelled || (cacheFile != null && cacheFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						
						// Cancellation wins over any loaded result. The playlist is dropped and
						// currentPlaylist is left unchanged. The cancelled flag is never reset in
						// this instance.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
						
					} else {

						if (playlist != null) {

							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// This is set before the broadcast so receivers calling
								// getCurrentPlaylist see the loaded playlist.
								currentPlaylist = playlist;
								loadedIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(loadedIntent);
							}

						} else {

							Intent notloadedIntent = new Intent();
							notloadedIntent.setAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS tells receivers why nothing was loaded, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							notloadedIntent.putExtra("com.peldatia.PlaylistManager.extra.STATUS",status.name());
							notloadedIntent.putExtra("com.peldatia.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notloadedIntent);

						}
					}
				}

			} else if ("com.peldatia.Audio68226.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// get the current playlist
				Playlist playlist = currentPlaylist;
				String playlistid = null;
				if (playlist != null) {

					playlistid = playlist.getId();
					
					// get the parameters from the intent
					final int filesresid  		= intent.getIntExtra("com.peldatia.PlaylistManager.extra.FILES_RES_ID", 0);
					// Missing resource id extras default to 0, which getStringArray rejects with
					// Resources.NotFoundException. That exception is not caught in this method.
					final int titlesresid 		= intent.getIntExtra("com.peldatia.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsresid	= intent.getIntExtra("com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int tracktypesresid	= intent.getIntExtra("com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename		= intent.getStringExtra("com.peldatia.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					final boolean autosave		= !("".equals(filename)) && intent.getBooleanExtra("com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);

					// expand the playlist
					Playlist newplaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(this, playlist.getId(),playlist.getName());
							if (expander != null) {
								String[] files 			= resources.getStringArray(filesresid);
								String[] titles 		= resources.getStringArray(titlesresid);
								String[] descriptions 	= resources.getStringArray(descriptionsresid);
								String[] tracktypes 	= resources.getStringArray(tracktypesresid);								
								newplaylist = expander
										.setDescription(playlist.getDescription())
										.setAuthor(playlist.getAuthor())
										.setCreatedTime(playlist.getCreatedTime())
										.setUpdated(playlist.getUpdated())
										.addTracks(files,titles,descriptions,tracktypes)
										.build();
							}
						}
					}

					// if not cancelled notify the caller
					if (expander != null && expander.isCancelled()) {
						// This is checked after build, so a CANCEL during expansion discards
						// newplaylist. It uses the id captured before expansion.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistid);
					} else if (newplaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);

						if (newplaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.peldatia.Audio68226.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is replaced before the broadcast so receivers see the expanded
							// playlist through getCurrentPlaylist.
							currentPlaylist = newplaylist;
							expandedIntent.putExtra("com.peldatia.PlaylistManager.extra.PLAYLIST_ID", newplaylist.getId());
							sendBroadcast(expandedIntent);
						}

						// save it if required
						if (autosave) {
							// The save runs only after EXPANDED has been broadcast. The final
							// status becomes SAVED or ERROR_SAVING.
							savePlaylist(newplaylist,filename);
						}

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistid);

					}

				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,playlistid);

				}

			} else if ("com.peldatia.Audio68226.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist sets SAVING again. A null currentPlaylist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.peldatia.PlaylistManager.extra.FILENAME"));

			} else if ("com.peldatia.Audio68226.PlaylistManager.action.CANCEL".equals(action)) {

				// cancelling is handled in onStartCommand()

			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// This runs on the main thread before the intent is queued, so CANCEL reaches a task that
    	// is still being handled. The CANCEL intent itself is still passed on and ignored by
    	// onHandleIntent.
    	if (intent != null && "com.peldatia.Audio68226.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
    		cancelled = true;
    		if (cacheFile != null) {
    			cacheFile.state = TaskState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
    		stopSelf();
    	}
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		// cancel any running tasks
		if (status != PlaylistStatus.SAVING && cacheFile != null && (cacheFile.isPending() || cacheFile.isRunning())) {
			// This is not applied while the status is SAVING, so a save in progress is allowed to
			// finish.
			cacheFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

}
