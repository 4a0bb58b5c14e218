/*
 * An IntentService, so requests run one at a time on its worker thread. onHandleIntent reads the
 * item, an optional asset folder and the sound type. It then inserts a media store row, streams
 * the audio into it through open and copy, and sets the default. Any exception on the way deletes
 * the inserted row, if there is one, and broadcasts ERROR with the type.
 */
package com.peldatia;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: enters it in the media store's
 * external storage as that kind of sound, copies its audio there, and makes it the default through
 * RingtoneManager. Broadcasts RINGTONE_SET, or ERROR when it can't, and then leaves no entry behind.
 */
public class SetRingtoneService extends IntentService {

	public static final String AUDIO_ITEM = "com.peldatia.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "com.peldatia.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "com.peldatia.SetRingtoneService.RINGTONE_TYPE";
	public static final String RINGTONE_SET = "com.peldatia.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.peldatia.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A request with no type is treated as a ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Declared outside the try so the catch can delete a row inserted before a later step
		// failed.
		Uri uri = null;
		try {
			// Notifications and alarms get their own folders; any other type goes in the ringtones
			// folder.
			String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
							   : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			ContentValues values = new ContentValues();
			// The display name is the last path part of the item's uri: "sounds/bell.ogg" gives
			// "bell.ogg".
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(item.getUri()).getName());
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// A null row is turned into an exception so it takes the same ERROR path as any other
			// failure.
			if (uri == null) {
				throw new IOException("The media store did not take " + item.getUri());
			}
			// copy closes both streams even when reading fails.
			copy(open(item, folder), getContentResolver().openOutputStream(uri));
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			sendBroadcast(new Intent(RINGTONE_SET).putExtra(RINGTONE_TYPE, type));
		}
		catch (Exception e) {
			e.printStackTrace();
			if (uri != null) {
				getContentResolver().delete(uri, null, null);
			}
			sendBroadcast(new Intent(ERROR).putExtra(RINGTONE_TYPE, type));
		}
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		switch (item.getPlayerType()) {
			case ASSET:
				// A non-empty folder is joined to the asset path: folder "tones" and uri
				// "bell.ogg" open "tones/bell.ogg"; a null or empty folder uses the uri alone.
				return getAssets().open(((folder != null) && (folder.length() > 0)) ? folder + '/' + item.getUri() : item.getUri());
			case FILE:
				return new FileInputStream(item.getUri());
			default:
				// Any other player type is opened as a URL, so its uri needs a scheme that
				// java.net.URL accepts.
				return new URL(item.getUri()).openStream();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			// A read of 0 or -1 ends the copy.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
		finally {
			in.close();
			out.close();
		}
	}
}
