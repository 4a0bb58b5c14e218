/*
 * Receives the loader service's result broadcasts and applies them to the shared AudioCacheService
 * state. Each of the three actions is acted on only when its FILENAME extra matches
 * service.loadingFileName, so results for a load the service no longer tracks are dropped. A
 * successful load swaps in the parceled cache map, clears a matching pending name, reports the
 * result and resets the loading flag and name.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	   /**
	    * Owning service, set once in the constructor; this receiver reads and writes its
	    * package-private fields directly.
	    */
	   final AudioCacheService service;
	   
	   public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		   this.service = service;
	   }
	   
		@Override
		public void onReceive(Context context, Intent intent) {
		    //Track which action is intended
		    final String action = intent.getAction();
		    if ("com.peldatia.AudioCacheLoader.broadcast.LOADED".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	// A null extra or a name other than the one loadCache last recorded is ignored;
		    	// e.g. after a load of a.dat was superseded by b.dat, a late LOADED for a.dat
		    	// changes nothing.
		    	if (fileName != null && fileName.equals(service.loadingFileName)) {
		    		service.cacheFileName = fileName;
		    		service.cache = (AudioCacheMap)intent.getParcelableExtra("com.peldatia.extra.AUDIO_CACHE");
		    		if (fileName.equals(service.pendingFileName)) {
		    			service.pendingFileName = "";
		    		}
		    		// The received map is a new object, so a listener is attached to it here
		    		// before the load is announced.
		    		service.cache.setCallback(new LoadedCacheListener(this));
		    		service.broadcastLoaded(fileName);
		    		service.loading = false;
		    		service.loadingFileName = "";
		    	}
		    } else if ("com.peldatia.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	if (fileName != null && fileName.equals(service.loadingFileName)) {
			    	service.broadcastCancelled(fileName);
			    	service.loading = false;
			    	service.loadingFileName = "";
		    	}
		    } else if ("com.peldatia.AudioCacheLoader.broadcast.ERROR".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	if (fileName != null && fileName.equals(service.loadingFileName)) {
		    		service.broadcastError();
				 	service.loading = false;
		    		service.loadingFileName = "";
		    	}
		    }
		}
	 	   
	}
