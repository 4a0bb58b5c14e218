/*
 * Runs playlist jobs one queued intent at a time on the IntentService worker thread: it loads a
 * playlist from a file, expands it with tracks from string-array resources, or saves it to a file,
 * and reports each outcome as a broadcast. Each step records a PlaylistStatus in a volatile field
 * and under the "STATUS" key of a private preferences file, so the static is* helpers can answer
 * from other components. The playlist lives in a static field, so a LOAD or setCurrentPlaylist
 * must come before EXPAND or SAVE has anything to use. CANCEL acts in onStartCommand, ahead of the
 * queue.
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

public class Audio68230_PlaylistManager extends IntentService {
	/**
	 * Task of the latest load or save; onStartCommand and onDestroy mark it cancelled from the
	 * main thread while the worker uses it, hence volatile.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Static, so it outlives each service instance; LOAD and EXPAND replace it on success, EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by EXPAND; a cancelled expander left from an earlier EXPAND in the same instance
	 * also makes a later LOAD end as CANCELLED_LOADING.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Mirrors the persisted status; broadcastError reports this value, so callers set the status
	 * before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by CANCEL and never cleared, so later LOAD or EXPAND jobs handled by this instance stop
	 * at their cancellation check.
	 */
	private volatile boolean cancelled;
	
	public Audio68230_PlaylistManager() {
		super("Audio68230_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the file loads without being cancelled or failing and passes
	 * the age test; otherwise null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or
	 * left at LOADING when the task was cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename,long maxAgeMillisecs)
	{
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if(playlistFile != null)
		{
			try
			{
				// Taken before the load, so the age is measured from when loading began.
				long currentTimeMillis = System.currentTimeMillis();
				// A missing file raises FileNotFoundException, which is caught before the general
				// IOException because it is a subclass of it.
				playlistFile.load(this,filename);
				if(!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// a positive maximum age marks cached playlists older than it (or dated in the future) as stale
					long modifiedAge = currentTimeMillis - playlistFile.lastModified;
					// With the default of 86400000 ms (24 hours), a file modified 25 hours ago is
					// stale and yields no playlist. Zero or a negative maximum age accepts any age.
					if(maxAgeMillisecs > 0 &&
						(modifiedAge < 0 || modifiedAge > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch(FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Callable from any component; with no "STATUS" entry, as before the first job, the result is
	 * UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.peldatia.Audio68230.PlaylistManager",
			Context.MODE_PRIVATE);
		if(prefs != null)
		{
			if(prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(
					prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Succeeds only with a playlist and a non-empty filename: it writes the file, sets SAVED and
	 * broadcasts PLAYLIST_SAVED. A null playlist, a null or empty name, or an IOException from
	 * save all end as ERROR_SAVING plus an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist,String playlistFilename)
	{
		if(playlist != null)
		{
			if(playlistFilename != null && !"".equals(playlistFilename))
			{
				setStatus(PlaylistStatus.SAVING);
				playlistFile = new PlaylistFile(playlist);
				if(playlistFile != null)
				{
					try
					{
						playlistFile.save(this,playlistFilename);
						setStatus(PlaylistStatus.SAVED);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
							"com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_SAVED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
							"com.peldatia.PlaylistManager.extra.FILENAME",playlistFilename);
						sendBroadcast(broadcastIntent);
						return;
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					return;
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename,null);
	}

	/**
	 * commit() writes synchronously, so the new status is stored before any following broadcast
	 * reaches a receiver that calls readStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
			"com.peldatia.Audio68230.PlaylistManager",Context.MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString("STATUS",status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Always carries the current status; the filename and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String playlistFilename,String playlistID)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
			"com.peldatia.Audio68230.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
			"com.peldatia.PlaylistManager.extra.STATUS",
			status.name());
		if(playlistFilename != null)
			broadcastIntent.putExtra(
				"com.peldatia.PlaylistManager.extra.FILENAME",playlistFilename);
		if(playlistID != null)
		{
			broadcastIntent.putExtra(
				"com.peldatia.PlaylistManager.extra.PLAYLIST_ID",playlistID);
			}
		sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Example: a stored LOADING or EXPANDING gives true; FRESH, SAVED or UNKNOWN gives false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is not marked cancelled, so only a pending or running load task is
		// stopped here.
		if(status != PlaylistStatus.SAVING &&
			playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
		{
			playlistFile.state = TaskState.CANCELLED;
		}
		if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent or an unrecognised action does nothing.
		if(intent != null)
		{
			final String action = intent.getAction();
			if("com.peldatia.Audio68230.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
					"com.peldatia.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				final long maxAgeMillisecs = intent.getLongExtra(
					"com.peldatia.PlaylistManager.extra.MAX_AGE_MILLISECS",
					AlarmManager.INTERVAL_DAY);
				// A null or empty filename skips loading and ends as ERROR_LOADING.
				if(filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename,maxAgeMillisecs);
					// The flag covers a CANCEL that arrived during the load; the task checks cover
					// a cancelled file task or an expander cancelled earlier in this instance.
					if(cancelled ||
						(playlistFile != null && playlistFile.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
						return;
					}
					if(playlist != null)
					{
						if(playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
								"com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces the current playlist, so a stale,
							// missing or cancelled load keeps the previous one.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
								"com.peldatia.PlaylistManager.extra.FILENAME",filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// The status extra tells receivers why, for example STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the file task failed.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
							"com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
							"com.peldatia.PlaylistManager.extra.STATUS",status.name());
						broadcastIntent.putExtra(
							"com.peldatia.PlaylistManager.extra.FILENAME",filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			}
			else if("com.peldatia.Audio68230.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the current playlist; with none set it ends as ERROR_EXPANDING with no
				// id in the broadcast.
				Playlist playlist = currentPlaylist;
				if(playlist != null)
				{
					String playlistID = playlist.getId();
					Playlist expandedPlaylist = null;
					// Each resource id is 0 when its extra is absent.
					int filesResourceID = intent.getIntExtra(
						"com.peldatia.PlaylistManager.extra.FILES_RES_ID",0);
					int titlesResourceID = intent.getIntExtra(
						"com.peldatia.PlaylistManager.extra.TITLES_RES_ID",0);
					int descriptionsResourceID = intent.getIntExtra(
						"com.peldatia.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
					int trackTypesResourceID = intent.getIntExtra(
							"com.peldatia.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
					String filename = intent.getStringExtra(
						"com.peldatia.PlaylistManager.extra.FILENAME");
					// Saving needs the extra set to true and a filename other than ""; a missing
					// filename is null, passes this test, and then savePlaylist reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
						"com.peldatia.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);
					// Checked before any resources are read, so a CANCEL already received skips
					// the expansion entirely.
					if(cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.getId());
						return;
					}
					else if(playlist != null)
					{
						Resources res = getResources();
						if(res != null)
						{
							// Stored in the field before building, so a CANCEL arriving mid-build
							// can reach it through onStartCommand.
							playlistExpander =
								new PlaylistExpander(this, playlist.getId(),playlist.getName());
							if(playlistExpander != null)
							{
								String[] files = res.getStringArray(filesResourceID);
								String[] titles = res.getStringArray(titlesResourceID);
								String[] descriptions = res.getStringArray(descriptionsResourceID);
								String[] trackTypes = res.getStringArray(trackTypesResourceID);
								// Carries the source id and name from the constructor, then copies
								// description, author, genre and cover URL before adding the
								// resource tracks and building.
								expandedPlaylist =
									playlistExpander
										.setDescription(playlist.getDescription())
										.setAuthor(playlist.getAuthor())
										.setGenre(playlist.getGenre())
										.setCoverUrl(playlist.getCoverUrl())
										.addTracks(files,titles,descriptions,trackTypes)
										.build();
							}
						}
					}
					// A cancellation during the build wins over any result the build returned.
					if(playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistID);
						return;
					}
					if(expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if(expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
								"com.peldatia.Audio68230.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast is sent, so receivers that call
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(
								"com.peldatia.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Moves the status on from EXPANDED to SAVING, then SAVED or ERROR_SAVING.
						if(saveAfterExpanding)
							savePlaylist(expandedPlaylist,filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			}
			else if("com.peldatia.Audio68230.PlaylistManager.action.SAVE".equals(action))
			{
				// With a null current playlist, savePlaylist goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
					intent.getStringExtra(
						"com.peldatia.PlaylistManager.extra.FILENAME"));
			}
			else if("com.peldatia.Audio68230.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as the intent arrives, before it is queued, so CANCEL takes effect
	 * while the worker is still busy with an earlier job.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
	{
		if(intent != null &&
			"com.peldatia.Audio68230.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if(playlistFile != null)
			{
				playlistFile.state = TaskState.CANCELLED;
			}
			if(playlistExpander != null)
				playlistExpander.cancel();
			// Stopping the service leads to onDestroy, which cancels any expander still pending or
			// running.
			stopSelf();
		}
		return super.onStartCommand(intent,flags,startId);
	}
}
