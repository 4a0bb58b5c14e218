/*
 * Mirrors the downloader service's progress broadcasts into the shared cache map and re-broadcasts
 * them as the service's own events. Each action is handled only for a non-empty FROM_URI that the
 * cache already contains, so downloads of unknown entries are ignored. DOWNLOADING and DOWNLOADED
 * update the entry and forward the source URI and target path. CANCELLED and ERROR only set the
 * state, and ERROR also reports the downloader's message when one is present.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	   final AudioCacheService service;
	   
	   public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		   this.service = service;
	   }
	   
		@Override
		public void onReceive(Context context, Intent intent) {
		    //Track which action is intended
		    final String action = intent.getAction();
		    if ("com.peldatia.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
		        //Mark the item as downloading
		    	final String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
		    	if ((fromUri != null && fromUri.length() > 0) && service.cache.contains(fromUri)) {
		    		final String toPath = intent.getStringExtra("com.peldatia.extra.TO_PATH");
		    		service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
		    		service.broadcastDownloading(fromUri, toPath);
		    	}
		    }
		    
		    // This starts a separate if chain instead of continuing the one above, but the actions
		    // are distinct strings, so at most one branch runs per intent.
		    if ("com.peldatia.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
		        //Mark the item as downloaded
		    	final String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
		    	if ((fromUri != null && fromUri.length() > 0) && service.cache.contains(fromUri)) {
		    		final String toPath = intent.getStringExtra("com.peldatia.extra.TO_PATH");
		    		// The downloaded flag is set before the state; AUTOPLAY defaults to false when
		    		// the downloader omits it.
		    		service.cache.setDownloaded(fromUri, true);
		    		service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
		    		final boolean autoplay = intent.getBooleanExtra("com.peldatia.extra.AUTOPLAY", false);
		    		service.broadcastDownloaded(fromUri, toPath, autoplay);
		    	}
		    } else if ("com.peldatia.FileDownloader.broadcast.CANCELLED".equals(action)) {
		    	//The download was cancelled before it finished.
		    	final String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
		    	if ((fromUri != null && fromUri.length() > 0) && service.cache.contains(fromUri)) {
		    		service.cache.setStatus(fromUri, CacheState.CANCELLED);
		    	}
		    } else if ("com.peldatia.FileDownloader.broadcast.ERROR".equals(action)) {
		    	//The download failed.
		    	final String fromUri = intent.getStringExtra("com.peldatia.extra.FROM_URI");
		    	if ((fromUri != null && fromUri.length() > 0) && service.cache.contains(fromUri)) {
		    		service.cache.setStatus(fromUri, CacheState.ERROR);
		    		final String errorMessage = intent.getStringExtra("com.peldatia.extra.ERROR_MESSAGE");
		    		// A non-empty ERROR_MESSAGE travels as the FILE extra of an ERROR broadcast;
		    		// otherwise broadcastError sends the same action with FILE as an empty string.
		    		if (errorMessage != null && errorMessage.length() > 0) {
		    			service.broadcastFileError(errorMessage);
		    		} else {
		    			service.broadcastError();
		    		}
		    	}
		    }
		}
	   
   }
