/*
 * Holds one immutable share-history entry, as written out by PersistHistoryTask and used to order
 * the share targets.
 */
package com.peldatia;

import android.content.ComponentName;

/**
 * One choice in the share history: the activity chosen, when, and its weight.
 */
final class HistoricalRecord {

	final ComponentName activity;
	final long time;
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
