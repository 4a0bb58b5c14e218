/*
 * Snapshots the model's records under its history lock, then, outside the lock, writes them as XML
 * to the model's private file, replacing what was there.
 */
package com.peldatia;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the share history to its file in the app's files, off the main thread.
 */
final class PersistHistoryTask implements Runnable {

	final IntentHistoryModel model;

	PersistHistoryTask(IntentHistoryModel model) {
		this.model = model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		List<HistoricalRecord> records;
		synchronized (model.historyLock) {
			// Copying lets the slow file write run without holding historyLock, so other threads
			// can change the history meanwhile.
			records = new ArrayList<HistoricalRecord>(model.historicalRecords);
		}
		try {
			OutputStream out = model.appContext.openFileOutput(model.fileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer xml = Xml.newSerializer();
				xml.setOutput(out, "UTF-8");
				xml.startDocument("UTF-8", true);
				xml.startTag(null, "historical-records");
				for (HistoricalRecord record : records) {
					xml.startTag(null, "historical-record");
					// Each record becomes one element with the activity in ComponentName's
					// flattened "package/class" form and time and weight as decimal text.
					xml.attribute(null, "activity", record.activity.flattenToString());
					xml.attribute(null, "time", String.valueOf(record.time));
					xml.attribute(null, "weight", String.valueOf(record.weight));
					xml.endTag(null, "historical-record");
				}
				xml.endTag(null, "historical-records");
				xml.endDocument();
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			// A failed write is only logged; the task does not retry.
			android.util.Log.e(IntentHistoryModel.TAG, "Could not write " + model.fileName, e);
		}
	}
}
