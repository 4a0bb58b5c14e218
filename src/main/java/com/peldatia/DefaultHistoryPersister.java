/*
 * Rebuilds every target's weight from the history, then sorts the list by the targets' own
 * ordering.
 */
package com.peldatia;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Weighs each share target by the records that chose it, each record counting less than the one
 * after it, and puts the heaviest first.
 */
final class DefaultHistoryPersister implements HistoryPersister {

	private static final float DECAY = 0.95F;

	final IntentHistoryModel model;

	DefaultHistoryPersister(IntentHistoryModel model) {
		this.model = model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void persist(List activities, List historicalRecords) {
		// Weights start at zero, so each call recomputes them instead of adding to old values.
		for (Object activity : activities) {
			((WeightedResolveInfo)activity).weight = 0.0F;
		}
		float factor = 1.0F;
		// Walks from the newest record, at the end of the list, back to the oldest.
		for (int i = historicalRecords.size() - 1; i >= 0; i--) {
			HistoricalRecord record = (HistoricalRecord)historicalRecords.get(i);
			for (Object activity : activities) {
				WeightedResolveInfo target = (WeightedResolveInfo)activity;
				if (record.activity.equals(new ComponentName(target.resolveInfo.activityInfo.packageName, target.resolveInfo.activityInfo.name))) {
					target.weight += record.weight * factor;
					// The factor shrinks once per matching record: records of weight 1 for A
					// (newest) and then for B give A 1.0 and B 0.95.
					factor *= DECAY;
				}
			}
		}
		Collections.sort(activities);
	}
}
