/*
 * Runs on a worker thread: parses the historical-record elements of the model's XML file into
 * historicalRecords under historyLock. It then always posts notifyHistoryChanged to the model's
 * handler.
 */
package com.peldatia;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the share history from its file, off the main thread, then lets the model order the
 * share targets by it on the main thread.
 */
final class ReadHistoryTask implements Runnable {

	final IntentHistoryModel model;

	ReadHistoryTask(IntentHistoryModel model) {
		this.model = model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			InputStream in = model.appContext.openFileInput(model.fileName);
			try {
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(in, "UTF-8");
				// The lock is held for the whole parse, so other holders of historyLock never see
				// the list between clear and refill.
				synchronized (model.historyLock) {
					// Cleared only after the file opened, so a missing file keeps the earlier
					// records; a parse error midway keeps the records read before it.
					model.historicalRecords.clear();
					for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
						if ((event == XmlPullParser.START_TAG) && "historical-record".equals(xml.getName())) {
							// A missing time or weight attribute makes parseLong or parseFloat
							// throw, and the RuntimeException catch below logs it.
							model.historicalRecords.add(new HistoricalRecord(
								ComponentName.unflattenFromString(xml.getAttributeValue(null, "activity")),
								Long.parseLong(xml.getAttributeValue(null, "time")),
								Float.parseFloat(xml.getAttributeValue(null, "weight"))));
						}
					}
				}
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			// no history yet
		}
		catch (IOException | XmlPullParserException | RuntimeException e) {
			android.util.Log.e(IntentHistoryModel.TAG, "Could not read " + model.fileName, e);
		}
		// Posted on every path, including no file or a failed read, so the model reorders its
		// targets on its handler's thread each time.
		model.handler.post(new Runnable() {
			@Override
			public void run() {
				model.notifyHistoryChanged();
			}
		});
	}
}
