/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a capped list of records of which activity was chosen. getInstance creates or returns the
 * model and may queue a ReadHistoryTask on a single background executor; setIntent fills the
 * activity list through the package manager. Choosing an activity or raising its weight adds a
 * record, prunes the oldest past the limit, queues a PersistHistoryTask and notifies observers.
 * Most access to the lists holds historyLock, while instance lookup holds a static lock.
 */
package com.peldatia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentHistoryModel extends DataSetObservable {
    static final String TAG = IntentHistoryModel.class.getSimpleName();
    /**
     * Guards INSTANCES so that two callers with the same name get the same model.
     */
    private static final Object LOCK = new Object();
    /**
     * Maps each history name, exactly as passed in, to its model; no entry is ever removed here.
     */
    private static final Map INSTANCES = new HashMap();
    /**
     * A single thread runs the read and persist tasks one at a time, in the order they were
     * queued.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    final Context appContext;
    final Object historyLock;
    final String fileName;
    private final List activities;
    final List historicalRecords;
    private ChooseActivityListener chooseListener;
    private Intent intent;
    private HistoryPersister persister;
    /**
     * Maximum number of records kept; pruneHistory drops the oldest ones beyond it.
     */
    private int historySize;
    /**
     * These flags gate the background tasks. A read is queued only when needsRead and
     * historyChanged are both set, and adding a record requires historyRead.
     */
    private boolean needsRead;
    private boolean historyRead;
    boolean historyChanged;
    /**
     * Created on the thread that constructs the model, so that thread must have a Looper.
     */
    final Handler handler;

    public static IntentHistoryModel getInstance(Context context, String historyFileName) {
        synchronized (LOCK) {
            // Lookup uses the name as given, before the .xml suffix is added. So "a" and "a.xml"
            // get separate models that share one file.
            IntentHistoryModel res = (IntentHistoryModel) INSTANCES.get(historyFileName);
            if (res == null) {
                res = new IntentHistoryModel(context, historyFileName);
                INSTANCES.put(historyFileName, res);
            }

            synchronized (res.historyLock) {
                // A fresh model starts with both flags set, so the first getInstance queues a read
                // and marks the history as read.
                if (res.needsRead && res.historyChanged) {
                    res.needsRead = false;
                    res.historyRead = true;
                    // An empty name skips the read but still marks the history as read.
                    if (!TextUtils.isEmpty(res.fileName))
                        EXECUTOR.execute(new ReadHistoryTask(res));
                }
            }
            return res;
        }
    }

    private IntentHistoryModel(Context context, String historyFileName) {
        historyLock = new Object();
        persister = new DefaultHistoryPersister(this);
        historySize = 50;
        needsRead = true;
        historyRead = false;
        historyChanged = true;
        handler = new Handler();
        activities = new ArrayList();
        historicalRecords = new ArrayList();
        appContext = context.getApplicationContext();
        // Adds the suffix when it is missing: "history" becomes "history.xml", while "history.xml"
        // and an empty or null name are kept unchanged.
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
            fileName = historyFileName + ".xml";
        else
            fileName = historyFileName;
    }

    /**
     * Appends a record under historyLock, prunes to historySize, queues a persist and notifies
     * observers. It returns whether the list changed.
     */
    private boolean addHistoricalRecord(HistoricalRecord record) {
        boolean added = false;

        synchronized (historyLock) {
            added = historicalRecords.add(record);
            if (added) {
                historyChanged = true;
                pruneHistory();
                synchronized (historyLock) {
                    // Throws unless getInstance has already marked the history as read.
                    if (!historyRead)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    // historyChanged was just set, so this branch always runs after an add. It
                    // resets the flag and sets needsRead.
                    if (historyChanged) {
                        historyChanged = false;
                        needsRead = true;
                        if (!TextUtils.isEmpty(fileName))
                            EXECUTOR.execute(new PersistHistoryTask(this));

                    }
                }
                notifyHistoryChanged();
            }
        }
        return added;
    }

    /**
     * Passes the activities and a read-only view of the records to the persister, while any are
     * resolved, then notifies observers, so that a list left empty is shown empty too.
     */
    final void notifyHistoryChanged() {

        synchronized (historyLock) {
            if (persister != null && !activities.isEmpty()) {
                persister.persist(activities, Collections.unmodifiableList(historicalRecords));
            }
            notifyChanged();
        }
    }

    final void pruneHistory() {
        List list = historicalRecords;
        // Callers hold historyLock. With historySize 50 and 53 records, excess is 3, so the three
        // oldest records at the front are removed.
        int excess = list.size() - historySize;
        if (excess > 0) {
            historyChanged = true;
            for (int y = 0; y < excess; y++) {
                list.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (historyLock) {
            return activities.size();
        }
    }

    /**
     * Matches by ResolveInfo identity, not equality, and reads the list without taking
     * historyLock. It returns -1 when there is no match.
     */
    public final int indexOfActivity(ResolveInfo resolveInfo) {
        List list = activities;
        int count = list.size();
        int j = 0;

        for (; j < count; j++) {
            WeightedResolveInfo weighted = (WeightedResolveInfo) list.get(j);
            if (weighted.resolveInfo == resolveInfo)
                return j;
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;

        synchronized (historyLock) {
            resolveInfo = ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent newIntent) {
        synchronized (historyLock) {
            // The same intent instance is ignored, while an equal but distinct intent still
            // rebuilds the list.
            if (intent == newIntent)
                return;
            intent = newIntent;
            activities.clear();
            if (intent != null) {
                // Entries are wrapped in package manager order, and the query passes no flags.
                List<ResolveInfo> resolveInfos = appContext.getPackageManager().queryIntentActivities(newIntent, 0);
                int count = resolveInfos.size();

                for (int k = 0; k < count; k++) {
                    ResolveInfo info = resolveInfos.get(k);
                    activities.add(new WeightedResolveInfo(this, info));
                }

                notifyHistoryChanged();
            } else {
                // A null intent leaves the list empty, and observers are notified without calling
                // the persister.
                notifyChanged();
            }
        }
    }

    public final void setChooseListener(ChooseActivityListener listener) {
        chooseListener = listener;
    }

    /**
     * Builds an explicit intent for the activity at this index. If the listener intercepts the
     * choice, null is returned and nothing is recorded. Otherwise a record with weight 1 is added.
     */
    public final Intent chooseActivity(int index) {
        // The index must lie within the current list, which has entries only after a non-null
        // setIntent. A bad index throws IndexOutOfBoundsException.
        WeightedResolveInfo weighted = (WeightedResolveInfo) activities.get(index);
        ComponentName componentName = new ComponentName(weighted.resolveInfo.activityInfo.packageName,
                weighted.resolveInfo.activityInfo.name);

        Intent chosen = new Intent(intent);
        chosen.setComponent(componentName);

        if (chooseListener != null) {
            boolean intercepted = chooseListener.interceptChoice();
            if (intercepted)
                return null;
        }

        HistoricalRecord record = new HistoricalRecord(componentName, System.currentTimeMillis(), 1.0F);
        addHistoricalRecord(record);
        return chosen;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (historyLock) {
            // The first resolved activity is the default; null is returned when none are resolved.
            if (!activities.isEmpty())
                return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
        }
        return null;
    }

    public final void updateWeight(int index) {
        WeightedResolveInfo info = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo first = (WeightedResolveInfo) activities.get(0);
        // The new weight is the first entry's weight minus this one's, plus 5. For example, with
        // first weight 3 and this one 1 it is 7, and for index 0 it is 5. The 1.0 fallback applies
        // only when the first entry is null.
        float weight = first != null ? ((first.weight - info.weight) + 5F) : 1.0F;

        ComponentName componentName = new ComponentName(info.resolveInfo.activityInfo.packageName,
                info.resolveInfo.activityInfo.name);
        HistoricalRecord record = new HistoricalRecord(componentName, System.currentTimeMillis(), weight);
        addHistoricalRecord(record);
    }

}
