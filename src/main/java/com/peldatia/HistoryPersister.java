/*
 * A one-method hook; its lists are raw, so their element types go unchecked at compile time.
 */
package com.peldatia;

import java.util.List;

/**
 * Orders the share targets (WeightedResolveInfo) by the history's records (HistoricalRecord).
 */
interface HistoryPersister {

	void persist(List activities, List historicalRecords);
}
