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
 * Background worker that loads, expands and saves the shared current playlist, handling one intent
 * at a time. Results go out as broadcasts with CATEGORY_DEFAULT. The status is mirrored into
 * shared preferences, so other components can poll it through readStatus without binding. Action
 * and broadcast names carry the Audio68235 segment; the extra keys do not.
 */
public class Audio68235_PlaylistManager extends IntentService {

	/** Chargement du playlist terminé (OK) */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/** Tentative de chargement du playlist échoué */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/** Enregistrement du playlist terminé (OK) */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/** Expansion du playlist terminé (OK) */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.peldatia.Audio68235.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/** Erreur de loading ou saving */
	public static final String BROADCAST_ERROR = "com.peldatia.Audio68235.PlaylistManager.broadcast.ERROR";

	/** Préférences partagées du sous-système */
	public static final String PREFS_NAME = "com.peldatia.Audio68235.PlaylistManager";

	/** Clef du préfs donnant le statut du service de gestion des playlists */
	public static final String PREFS_STATUS = "STATUS";

	////////////////////////////////////////////////////////////////////////

	/** Clef intent extra contenant le nom du fichier playlist */
	private static final String EXTRA_FILENAME = "com.peldatia.PlaylistManager.extra.FILENAME";
	/** Clef intent extra contenant le nombre d'age maxi du fichier playlist pour être ouvert */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** Clef intent extra contenant la ressource texte des fichiers à charger dans le playlist */
	private static final String EXTRA_FILES_RES_ID = "com.peldatia.PlaylistManager.extra.FILES_RES_ID";
	/** Clef intent extra contenant la ressource texte de titres des fichiers à charger dans le playlist */
	private static final String EXTRA_TITLES_RES_ID = "com.peldatia.PlaylistManager.extra.TITLES_RES_ID";
	/** Clef intent extra contenant la ressource texte de descriptions des fichiers à charger dans le playlist */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Clef intent extra contenant la ressource texte de types des fichiers à charger dans le playlist */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Clef intent extra contenant l'identifiant du playlist en cours de création */
	private static final String EXTRA_PLAYLIST_ID = "com.peldatia.PlaylistManager.extra.PLAYLIST_ID";

	/** Clef intent extra contenant true si le playlist doit être enregistré à la fin de l'expansion. Sinon, l'utilisateur devra appeler ACTION_SAVE */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Clef intent extra contenant le statut d'erreur */
	private static final String EXTRA_STATUS = "com.peldatia.PlaylistManager.extra.STATUS";

	////////////////////////////////////////////////////////////////////////

	/** Intent Action du service pour charger le playlist actuel. Extra 
	 * EXTRA_FILENAME contient le nom du fichier du playlist à charger. 
	 * Extra EXTRA_MAX_AGE_MILLISECS contient l'age maxi du fichier playlist */
	private static final String ACTION_LOAD = "com.peldatia.Audio68235.PlaylistManager.action.LOAD";
	/** Intent Action envoyée au service de gestion des playlists pour expanser le playlist. 
	 * Extras EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID et EXTRA_TRACK_TYPES_RES_ID
	 * contiennent les identifiants des ressources d'expansion */
	private static final String ACTION_EXPAND = "com.peldatia.Audio68235.PlaylistManager.action.EXPAND";
	/** Intent Action envoyée au service de gestion des playlists pour enregistrer le playlist en cours dans le fichier spécifié. 
	 * Extra EXTRA_FILENAME contient le nom du fichier où enregistrer le playlist */
	private static final String ACTION_SAVE = "com.peldatia.Audio68235.PlaylistManager.action.SAVE";
	/** Intent Action envoyée au service de gestion des playlists pour suspendre le loading ou l'expansion en cours */
	private static final String ACTION_CANCEL = "com.peldatia.Audio68235.PlaylistManager.action.CANCEL";

	////////////////////////////////////////////////////////////////////////
	// Variables instance et statique
	
	/** Playlist en cours de chargement ou d'enregistrement. */
	private static Playlist sCurrentPlaylist;

	/** Objet chargé d'ouvrir le fichier playlist et d'en charger le contenu.
	 * NB : cet objet et ses références ne sont accessibles par aucune autre classe */
	private volatile PlaylistFile storage;

	/** Objet chargé d'ajouter l'ensemble des fichiers de la ressource au playlist. */
	private volatile PlaylistExpander expander; 

	/** True si l'annulation du service a été demandée (ACTION_CANCEL).
	 * Dans ce cas, arrêt immédiat de toute opération en cours.*/
	volatile private boolean cancelled; 

	/** Statut du service. Valeur actuelle placée dans les Préférences */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

	////////////////////////////////////////////////////////////////////////
	// Méthodes

	/**
	 * Crées un Audio68235_PlaylistManager
	 */
	public Audio68235_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audio68235_PlaylistManager");
	}

	/**
	 * Static, so the playlist outlives each service instance while the process lives. It is null
	 * until a load or an expand succeeds.
	 */
	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}
/**
 * Returns the playlist only when the file loaded and is young enough. Otherwise it returns null
 * and leaves the reason in status. If storage reports cancelled or failed, status stays as the
 * caller set it.
 */
private Playlist loadPlaylist(String fileName, long maxAge) {
	Playlist playlist = null;
			
	// se prépare à charger le fichier
	storage = new PlaylistFile(); 
	if (storage != null) {
		try {
			// Taken before the load, so the time spent reading does not count toward the file's
			// age.
			long now = System.currentTimeMillis();

			// essaie de charger le fichier playlist
			storage.load(this, fileName);

			// si le chargement n'a pas été annulé et n'a pas échoué
			if (!storage.isCancelled() && !storage.isFailed()) {
				// et si l'age est acceptable
				long age = now - storage.lastModified; 
				// A maxAge of zero or less turns the age check off. A timestamp in the future
				// gives a negative age and counts as stale. With the default one-day limit of
				// 86400000 ms, a file written 25 hours ago has an age of 90000000 ms and is STALE.
				if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
					// récupère le playlist
					playlist = storage.getPlaylist(this); 
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				} 
			}
		} catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException one, since FileNotFoundException is a
			// subclass of it; otherwise NOT_FOUND would never be set.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		} 
	}
	return playlist;
}

/**
 * An absent key gives UNKNOWN. A stored string that is not a PlaylistStatus name makes valueOf
 * throw IllegalArgumentException.
 */
static PlaylistStatus readStatus(ContextWrapper context) {
	SharedPreferences prefs;
	PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	if (prefs != null) {
		if(prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		} 
	}
	return status;
}

static void setCurrentPlaylist(Playlist playlist) {
	Audio68235_PlaylistManager.sCurrentPlaylist = playlist;
}
/**
 * A null playlist, or a null or empty file name, skips straight to ERROR_SAVING and an error
 * broadcast. Success returns early, so the trailing error lines run only when the save is skipped
 * or throws IOException.
 */
private void savePlaylist(Playlist playlist, String fileName) {
	Intent intent = null;

	if (playlist == null) {
	} else if (fileName == null) {
	} else if ("".equals(fileName)) {
	} else {
		setStatus(PlaylistStatus.SAVING);
		// Replaces any storage kept from a load. onDestroy checks for status SAVING to leave this
		// one running.
		storage = new PlaylistFile(playlist);
		if (storage == null) {
			return;
		}
		try {
			storage.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			
			// broadcast la fin positive de l'enregistrement
			intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, fileName);
			sendBroadcast(intent);

			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	setStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(fileName, null);
}
	
	////////////////////////////////////////////////////////////////////////

private void setStatus(PlaylistStatus newStatus) {
	SharedPreferences prefs;

	// The field is set first because broadcastError and the NOT_LOADED broadcast read it, not the
	// preference.
	this.status = newStatus;
	prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	if (prefs != null) {
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(PREFS_STATUS, newStatus.name());
			// commit writes synchronously, so a readStatus call made right after sees the new
			// value.
			editor.commit();
		}
	}
}

/**
 * Sends the current status, so callers set the failure status before calling this.
 */
private void broadcastError(String fileName, String playlistId) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_STATUS, status.name());
	if (fileName != null) {
		intent.putExtra(EXTRA_FILENAME, fileName);
	} 
	if (playlistId != null) {
		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	} 
	sendBroadcast(intent);
}
	
	////////////////////////////////////////////////////////////////////////

static boolean isExpanding(ContextWrapper context) {
	return (readStatus(context) == PlaylistStatus.EXPANDING);
}

static boolean isLoadingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context); 
	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
}

static boolean isSavingOrExpanding(ContextWrapper context) {
	PlaylistStatus status = readStatus(context); 
	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
}

@Override
public void onCreate() {
	super.onCreate();
}

/**
 * Cancels a pending or running expansion, and a pending or running storage task unless status is
 * SAVING.
 */
@Override
public void onDestroy() {
	// en cas de destruction du service (après appel de stopService),
	// élimine les objets en cours de chargement/enregistrement
	
	if (status != PlaylistStatus.SAVING) {
		if (storage != null) {
			if (storage.isPending() || storage.isRunning()) {
				storage.state = TaskState.CANCELLED;
			}
		}
	}
	
	if (expander != null) {
		if (expander.isPending() || expander.isRunning()) {
			expander.cancel();
		}
	} 

	super.onDestroy();
}


/**
 * Runs on the single worker thread, one intent after another. CANCEL acts earlier, in
 * onStartCommand on the main thread, which is why the fields shared with it are volatile.
 */
@Override
protected void onHandleIntent(Intent intent) {
	if (intent != null) {
		Playlist playlist;
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			final String fileName;
			final long maxAge;

			// Set before any check, so isLoadingOrExpanding reports true for the whole load.
			setStatus(PlaylistStatus.LOADING);

			// récupère le nom du fichier et l'age maxi contenu dans les extras de l'intent
			fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the age limit is one day.
			maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

			// charge le fichier playlist
			if ((fileName == null) || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			} else {
				// After the load, any of three things turns the result into CANCELLED_LOADING and
				// keeps the old current playlist: the cancel flag, this load's storage being
				// cancelled, or a cancelled expander left from an earlier EXPAND. cancelled is
				// only ever set to true, so once set, every later LOAD on this instance ends that
				// way.
				playlist = loadPlaylist(fileName, maxAge);

				// si le chargement n'a pas été annulé
				if (!cancelled 
				&& ((storage == null) || !storage.isCancelled()) 
				&& ((expander == null) || !expander.isCancelled())) {
					if (playlist != null) {
						final Intent playlistIntent;

						playlistIntent = new Intent();
						playlistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// met à jour le playlist
						Audio68235_PlaylistManager.setCurrentPlaylist(playlist);
						
						// The current playlist is replaced before the broadcast goes out, so
						// receivers calling getCurrentPlaylist see the new one.
						playlistIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(playlistIntent);
					} else {
						final Intent notLoadedIntent;

						// broadcast l'échec du chargement avec le statut actuel
						notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells why the load failed: STALE, NOT_FOUND, ERROR_LOADING,
						// or still LOADING when storage reported a failure.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);

					// broadcast l'annulation du loading
					broadcastError(fileName, null);
				}
			}

		} else if (ACTION_EXPAND.equals(action)) {
			int filesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			boolean saveAfterExpanding;
			String fileName;
			
			setStatus(PlaylistStatus.EXPANDING);

			// récupère le playlist actuel
			playlist = getCurrentPlaylist(); 
			if (playlist != null) {
				// Kept apart because playlist may be set to null below, and the error broadcasts
				// still need the id.
				String playlistId = playlist.getId();
				
				// récupère les extras de l'intent
				filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				// A missing id extra gives 0, which getStringArray cannot resolve. It then throws
				// Resources.NotFoundException and none of the status handling below runs.
				titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null file name passes this test. savePlaylist then reports ERROR_SAVING after
				// the expansion has succeeded.
				saveAfterExpanding = (("".equals(fileName) == false) 
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				// initialise l'expansion
				Resources resources;

				// si le service a été annulé
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());

					playlist = null;
					return;
				} else {
					if (playlist == null) {
					} else {
						// obtient les ressources de l'application
						resources = getResources();
						if (resources == null) {
							playlist = null;
						} else {
							// crée le lanceur d'expansion
							expander = new PlaylistExpander(this, playlist.getId(), playlist.getName());
							if (expander == null) {
								playlist = null;
							} else {
								String[] files = null;
								String[] titles = null;
								String[] descriptions = null;
								String[] trackTypes = null;
	
								// récupère la liste des fichiers à charger
								files = resources.getStringArray(filesResId);

								// récupère la liste des titres
								titles = resources.getStringArray(titlesResId);
	
								// récupère la liste des descriptions
								descriptions = resources.getStringArray(descriptionsResId);

								// récupère la liste des types
								trackTypes = resources.getStringArray(trackTypesResId);
	
								playlist = expander
									.setTracks(playlist.getTracks())
									.withCurrentIndex(playlist.getCurrentIndex())
									.withPosition(playlist.getPosition())
									.setOptions(playlist.getOptions())
									.addTracks(files, titles, descriptions, trackTypes)
									.build(); // lance l'expansion
							}
						}
					}
				}
				
				// A cancellation seen by the expander takes precedence over whatever expand
				// returned.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (playlist != null) {
						// A following save moves the status on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						// si le playlist a été créé (et peut être utilisé pour la navigation)
						if (playlist != null) {
							Intent expandIntent;

							expandIntent = new Intent();
							expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
							// met à jour le playlist
							Audio68235_PlaylistManager.setCurrentPlaylist(playlist);

							// broadcast la fin positive de l'expansion
							expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandIntent);
						}
						
						// si l'enregistrement est automatique
						if (saveAfterExpanding) {
							// enregistre le nouveau playlist dans le fichier
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			String fileName;
			
			// With no current playlist, savePlaylist turns this into ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			// récupère le nom du fichier à enregistrer dans l'intent
			fileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(getCurrentPlaylist(), fileName);
		} else if (ACTION_CANCEL.equals(action)) {
			// nothing to do
		}
	}
}

/**
 * Called on the main thread as each intent arrives, before it is queued. This lets CANCEL reach
 * the running task at once instead of waiting behind it.
 */
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
	// sur ACTION_CANCEL, annule le chargement et l'expansion en cours
	// puis arrête le service
	if (intent != null) {
		final String action = intent.getAction();
		if (ACTION_CANCEL.equals(action)) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Ends the service, so onDestroy runs and cancels whatever is still pending or
			// running.
			stopSelf();
		}
	}
	// The CANCEL intent is still queued, and onHandleIntent does nothing with it.
	return super.onStartCommand(intent, flags, startId);
}

////////////////////////////////////////////////////////////////////////

}
