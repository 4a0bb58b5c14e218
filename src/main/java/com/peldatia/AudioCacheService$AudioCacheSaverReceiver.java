/*
 * Receives the saver service's result broadcasts and updates AudioCacheService's saving state.
 * Whether the save succeeded, was cancelled or failed, a result for the file named in
 * savingFileName is relayed to listeners, the saving flag and name are cleared, and any load that
 * queueLoad deferred in pendingFileName is then started. This turns saving the current cache and
 * loading the next one into a strict sequence.
 */
package com.peldatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	   final AudioCacheService service;
	   
	   public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		   this.service = service;
	   }
	   
		@Override
		public void onReceive(Context context, Intent intent) {
		    //Track which action is intended
		    final String action = intent.getAction();
		    if ("com.peldatia.AudioCacheSaver.broadcast.SAVED".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	// Only the save this service last started counts; a null or different filename is
		    	// ignored.
		    	if (fileName != null && fileName.equals(service.savingFileName)) {
		    		service.broadcastSaved(fileName);
		    		service.saving = false;
		    		service.savingFileName = "";
		    		// queueLoad leaves the next file here while the save runs; loadCache clears it
		    		// too, but the explicit reset keeps it empty even when loadCache returns
		    		// early, for example when the map is null or that file is already loading.
		    		if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
		    			service.loadCache(service.pendingFileName);
		    			service.pendingFileName = "";
		    		}
		    	}
		    } else if ("com.peldatia.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	if (fileName != null && fileName.equals(service.savingFileName)) {
			    	service.broadcastCancelled(fileName);
			    	service.saving = false;
			    	service.savingFileName = "";
			    	if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
		    			service.loadCache(service.pendingFileName);
		    			service.pendingFileName = "";
		    		}
		    	}
		    } else if ("com.peldatia.AudioCacheSaver.broadcast.ERROR".equals(action)) {
		    	final String fileName = intent.getStringExtra("com.peldatia.extra.FILENAME");
		    	if (fileName != null && fileName.equals(service.savingFileName)) {
		    		service.broadcastError();
				 	service.saving = false;
		    		service.savingFileName = "";
		    		if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
		    			service.loadCache(service.pendingFileName);
		    			service.pendingFileName = "";
		    		}
		    	}
		    }
		}
	 	   
	 }
