/*
 * Keeps the audio cache map for the app and drives three helper services around it: a downloader
 * that fetches audio into the cache directory, a saver that writes the map to a file and a loader
 * that reads one back. Requests arrive as onStartCommand actions or as direct calls through the
 * LocalBinder. Results come back as broadcasts to the three receivers, which update the map and
 * the saving and loading fields here and then re-broadcast them as this service's own events.
 * queueLoad saves the current cache file first and defers the next load in pendingFileName until
 * the saver reports back.
 */
package com.peldatia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Current map; the loader receiver replaces it after a load, and onDestroy sets it to null,
	 * which every delegating method checks.
	 */
	CacheStore cache;
	/**
	 * setCallback stores the listener here instead of passing it to the map.
	 */
	CacheListener callback;
	/**
	 * File the current map was loaded from; stays empty until a load succeeds, and queueLoad
	 * treats empty as nothing loaded.
	 */
	String cacheFileName = "";
	/**
	 * File queueLoad wants next; non-empty only while a save of the current file must finish
	 * first.
	 */
	String pendingFileName = "";
	/**
	 * True, with the name in savingFileName, while a saver run is outstanding; the saver receiver
	 * clears both on SAVED, CANCELLED or ERROR for that name.
	 */
	boolean saving;
	String savingFileName;
	/**
	 * Same pairing for the loader: loadCache sets it, and the loader receiver clears it along with
	 * loadingFileName.
	 */
	boolean loading;
	String loadingFileName;
	
    private final Handler handler = new Handler();

   /**
    * Starts with a fresh map so delegating calls work before onCreate.
    */
   public AudioCacheService() {
	   cache = new AudioCacheMap();
   }

	/**
	 * On TIRAMISU and later a runtime receiver must declare whether it is exported; these are
	 * registered as not exported, so other apps' broadcasts do not reach them.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
   
      /**
       * Sends the whole map as a parcel extra to AudioCacheSaver together with the target name. A
       * second request for the file already being saved is skipped; e.g. two SAVE_CACHE intents
       * for x.dat in a row start the saver once.
       */
      private void startSaver(String cacheFileName) {
    	if (cacheFileName == null || cacheFileName.length() <= 0 || cache == null) {
    		return;
    	}
         //Do nothing if the task is already working on this file.
    	if (cacheFileName.equals(savingFileName)) {
      		return;
      	}
      	Intent intent = new Intent(this, AudioCacheSaver.class);
      	//Build parameters to run the saver service.
      	intent.putExtra("com.peldatia.extra.AUDIO_CACHE", (AudioCacheMap)cache);
      	intent.putExtra("com.peldatia.extra.FILENAME", cacheFileName);
      	// State is recorded before startService so the saver receiver can match its result against
      	// savingFileName.
      	saving = true;
      	savingFileName = cacheFileName;
      	startService(intent);
       }

	
  	@Override
  	public IBinder onBind(Intent intent) { 
  		return new LocalBinder(this);
  	}
  	
	@Override
	public void onCreate() {
		//Initialize the cache if it doesn't exist.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setCallback(new ServiceCacheListener(this));
		
		// Each receiver is created and registered once; the null checks keep a repeated onCreate
		// from registering it twice.
		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.peldatia.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.peldatia.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.peldatia.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.peldatia.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.peldatia.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.peldatia.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.peldatia.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				// The saving and loading state is reset together with registering the receiver
				// that later clears it.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.peldatia.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.peldatia.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.peldatia.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
  	
	@Override
	public void onDestroy() {
		// Each receiver is unregistered so no result is applied after teardown, and its matching
		// state is cleared.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Runs after savingFileName was cleared, so the current cache file is written even if a
		// save of it was in progress; an empty cacheFileName means nothing is saved.
		startSaver(cacheFileName);
		if (cache != null) {
			// The callback is detached before the map is dropped; afterwards every CacheStore
			// method here returns its default.
			cache.setCallback(null);
		}
		cache = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
	  // Returning true asks the system to call onRebind when a client binds again after all have
	  // unbound.
	  return true;
	}
	
    /**
     * Starts AudioCacheLoader for the named file unless that file is already loading. The map
     * arrives later through the loader receiver, which also sets cacheFileName. A different file
     * may start while another is loading, and then only the newer name's result is applied.
     */
    final void loadCache(String cacheFileName) {
    	if (cacheFileName == null || cacheFileName.length() <= 0 || cache == null) {
    		return;
    	}
         //Do not attempt to load the cache if the cache is already being loaded.
    	 if (cacheFileName.equals(loadingFileName)) {
    		return;
    	 }
    	 Intent intent = new Intent(this, AudioCacheLoader.class);
       	//Build parameters to run the loader service.
       	intent.putExtra("com.peldatia.extra.FILENAME", cacheFileName);
       	loading = true;
       	loadingFileName = cacheFileName;
       	startService(intent);
        // The deferred name is cleared once its load has actually started.
        if (cacheFileName.equals(pendingFileName)) {
    	 		pendingFileName = "";
    	}
    }
    
    /**
     * Loads directly when no file has been loaded yet. Otherwise the current file is saved first:
     * e.g. with a.dat loaded, queueLoad("b.dat") stores b.dat as pending and saves a.dat, and the
     * saver receiver loads b.dat when that save ends. Asking for the file already loaded drops any
     * pending request.
     */
    public final void queueLoad(String cacheFileName) {
		if (cacheFileName != null && cacheFileName.length() > 0) {
			//Check whether a cache file is already loaded
			if (this.cacheFileName == null || this.cacheFileName.length() == 0) {
				loadCache(cacheFileName);
			} else {
				if (cacheFileName.equals(this.cacheFileName)) {
					//This cache is already loaded, nothing is pending.
					pendingFileName = "";
				} else {
					pendingFileName = cacheFileName;
					//Save the current cache first; the pending one is loaded afterwards.
					startSaver(this.cacheFileName);
				}
			}
		}
	 }
     @Override
     public final CacheState getStatus(String key) {
	   	 return cache != null ? cache.getStatus(key) : CacheState.NONE;
	 }
     
	/**
	 * Only a DOWNLOADING item gets a CANCEL request to FileDownloader; its state changes later,
	 * when the downloader's CANCELLED broadcast reaches the receiver.
	 */
	public final void cancelDownload(String fromUri) {
		if (cache == null || (fromUri == null || fromUri.length() <= 0)) {
   		return;
   	}
		final CacheState status = cache.getStatus(fromUri);
   	if (status == CacheState.QUEUED) {
   		//Queued items are left as they are.
   	} else if (status == CacheState.DOWNLOADING) {
   		//The item is downloading, so ask the downloader to stop it.
   		Intent intent = new Intent("com.peldatia.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
   		//File URI.
   		intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
   		startService(intent);
   	}
    }
	 
	/**
	 * The CacheStore methods from here on forward to the current map; once the map is null,
	 * getters return an empty item, an empty string or false, and setters do nothing.
	 */
	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}
	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}
	@Override
	public final void setCallback(CacheListener callback) {
		// Only stores the listener; the map keeps the callback set in onCreate or by the loader
		// receiver.
		this.callback = callback;
	}
	@Override
	public final void setProgress(String key, int progress) {
		if (cache != null) {
			cache.setProgress(key, progress);
		}
	}
	@Override
	public final void setItem(String key, int progress, CacheState status) {
		if (cache != null) {
			cache.setItem(key, progress, status);
		}
	}
	@Override
	public final void setStatus(String key, CacheState status) {
		if (cache != null) {
			cache.setStatus(key, status);
		}
	}
	@Override
	public final void setPath(String key, String path) {
		if (cache != null) {
			cache.setPath(key, path);
		}
	}
	@Override
	public final void setDownloaded(String key, boolean downloaded) {
		if (cache != null) {
			cache.setDownloaded(key, downloaded);
		}
	}
	   
	 /**
	  * Returns false for a null map, an empty URI, unavailable storage or an entry that isCached
	  * rejects, and true otherwise. An entry with no stored path returns true with no change. A
	  * path whose file is gone resets the entry to not downloaded and READY.
	  */
	 public final boolean deleteCache(String deleteUri) {
		  if (cache == null || (deleteUri == null || deleteUri.length() <= 0) || !CacheSettings.isStorageAvailable()) {
			  return false;
		  }
	  	  if (cache.isCached(deleteUri)) {
	  		String deletePath = cache.getPath(deleteUri);
	  		if (deletePath == null || deletePath.length() <= 0) {
	  			return true;
	  		}
	  		File audioFile = new File(deletePath);
		  	if (audioFile.exists()) {
	  			// An existing file is handed to a FileCheckTask along with a FileCheckCallback
	  			// that carries both the URI and the path.
	  			new FileCheckTask(new FileCheckCallback(this, deleteUri, deletePath)).execute(deletePath);
	  		} else {
	  			//The file is missing, so reset the item.
	  			cache.setDownloaded(deleteUri, false);
	  			cache.setStatus(deleteUri, CacheState.READY);
	  		}
	  		return true;
	  	} else {
	  		return false;
	  	}
	  }
	   
	@Override
	public final boolean contains(String uri) {
		return cache != null ? cache.contains(uri) : false;
	}
	@Override
	public final boolean isCached(String key) {
		return cache != null ? cache.isCached(key) : false;
	}
	@Override
	public final String getPath(String key) {
		return cache != null ? cache.getPath(key) : "";
	}
	@Override
	public final String getTempPath(String key) {
		return cache != null ? cache.getTempPath(key) : "";
	}
	@Override
	public final String createPath(String key) {
		return cache != null ? cache.createPath(key) : "";
	}
	   
	/**
	 * Returns true when a copy is already on disk or a download was started. Returns false for a
	 * null map, an empty URI or unavailable storage. Unless overwrite is set, a cached entry whose
	 * file still exists is marked READY and announced with ALREADY_IN_CACHE instead of being
	 * downloaded; if that file is gone, the code goes on to a fresh download.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		String toPath;
		if (cache == null) {
			return false;
		}
		if (fromUri == null || fromUri.length() <= 0) {
	    	return false;
	    }
		if (!overwrite && cache.isCached(fromUri)) {
			toPath = cache.getPath(fromUri);
			File existingPath = new File(toPath);
			if (existingPath.exists()) {
				cache.setStatus(fromUri, CacheState.READY);
				final Intent intent = new Intent();
				intent.setAction("com.peldatia.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
				intent.putExtra("com.peldatia.extra.TO_PATH", toPath);
				intent.putExtra("com.peldatia.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		if (CacheSettings.isStorageAvailable()) {
			//Mark the item as queued.
        	cache.setStatus(fromUri, CacheState.QUEUED);
			// The cache directory is created first; mkdirs also creates missing parents, and its
			// result is not checked.
			File directory = new File(cache.getCacheDirPath());
			directory.mkdirs();
			// A new target path is generated and stored before the intent reads it back with
			// getPath.
			toPath = cache.createPath(fromUri);
			cache.setPath(fromUri, toPath);
	        // Configure the intent
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
			intent.putExtra("com.peldatia.extra.TO_PATH", cache.getPath(fromUri));
			intent.putExtra("com.peldatia.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.peldatia.extra.AUTOPLAY", autoplay);
			// The downloader always receives OVERWRITE false; the caller's overwrite flag only
			// controls the cache check above.
			intent.putExtra("com.peldatia.extra.OVERWRITE", false);
			ArrayList<String> mimeTypes = new ArrayList<String>();
			mimeTypes.add("text/html");
			intent.putStringArrayListExtra("com.peldatia.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
			startService(intent);
			return true;
		}
		return false;
	}
   
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getAction is dereferenced directly, so each start intent must carry an action.
		final String action = intent.getAction();
		// START and SET_ITEM do nothing beyond starting the service.
		if (action.equals("com.peldatia.AudioCache.action.START")) {
			
		} else if (action.equals("com.peldatia.AudioCache.action.SAVE_CACHE")) {
			final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
			// An empty or missing FILENAME falls back to com.peldatia_cache.dat, here and for
			// LOAD_CACHE alike.
			startSaver((fileName == null || fileName.length() == 0) ? "com.peldatia_cache.dat" : fileName);
		} else if (action.equals("com.peldatia.AudioCache.action.LOAD_CACHE")) {
			final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
			loadCache((fileName == null || fileName.length() == 0) ? "com.peldatia_cache.dat" : fileName);
		} else if (action.equals("com.peldatia.AudioCache.action.SET_ITEM")) {
			
		} else if (action.equals("com.peldatia.AudioCache.action.DOWNLOAD")) {
			final String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.peldatia.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.peldatia.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoplay);
		} else if (action.equals("com.peldatia.AudioCache.action.DELETE")) {
			String deleteUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
			deleteCache(deleteUri);
		}
		// START_NOT_STICKY: the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}
	
	/**
	 * The broadcast helpers send implicit broadcasts with CATEGORY_DEFAULT; listeners tell them
	 * apart by action and read the FILENAME, FROM_URI, TO_PATH or FILE extras.
	 */
	final void broadcastSaved(String fileName) {
	   	final Intent intent = new Intent();
	    intent.setAction("com.peldatia.AudioCache.broadcast.SAVED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.peldatia.extra.FILENAME", fileName);
	    sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
	   	final Intent intent = new Intent();
	    intent.setAction("com.peldatia.AudioCache.broadcast.LOADED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.peldatia.extra.FILENAME", fileName);
	    sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String fileName) {
	   	final Intent intent = new Intent();
	    intent.setAction("com.peldatia.AudioCache.broadcast.CANCELLED");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.peldatia.extra.FILENAME", fileName);
	    sendBroadcast(intent);
	}
	
	/**
	 * broadcastError, broadcastFileError and broadcastErrorMessage share the ERROR action; this
	 * one sends FILE as an empty string, so listeners get no file name.
	 */
	final void broadcastError() {
	   	final Intent intent = new Intent();
	    intent.setAction("com.peldatia.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.peldatia.extra.FILE", "");
	    sendBroadcast(intent);
	}
	
	final void broadcastFileError(String file) {
	   	final Intent intent = new Intent();
	    intent.setAction("com.peldatia.AudioCache.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.peldatia.extra.FILE", file);
	    sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromUri, String toPath) {
		final Intent intent = new Intent();
        intent.setAction("com.peldatia.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
        intent.putExtra("com.peldatia.extra.TO_PATH", toPath);
        sendBroadcast(intent);
	}
	
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		final Intent intent = new Intent();
        intent.setAction("com.peldatia.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
        intent.putExtra("com.peldatia.extra.TO_PATH", toPath);
        intent.putExtra("com.peldatia.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String fromUri, String toPath) {
		final Intent intent = new Intent();
        intent.setAction("com.peldatia.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.peldatia.extra.FROM_URI", fromUri);
        intent.putExtra("com.peldatia.extra.TO_PATH", toPath);
        sendBroadcast(intent);
	}
	
	/**
	 * The state is sent by enum name, so a listener can turn it back with CacheState.valueOf.
	 */
	final void broadcastStatusChange(String fromUri, CacheState state) {
		final Intent intent = new Intent();
        intent.setAction("com.peldatia.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.peldatia.extra.STATUS", state.name());
        intent.putExtra("com.peldatia.extra.FILE", fromUri);
        sendBroadcast(intent);
	}
	
	/**
	 * Unlike the other ERROR senders, this one adds ERROR_MESSAGE next to the FILE extra.
	 */
	final void broadcastErrorMessage(String fromUri, String errorMessage) {
		final Intent intent = new Intent();
		intent.setAction("com.peldatia.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.peldatia.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.peldatia.extra.FILE", fromUri);
        sendBroadcast(intent);
	}
}
