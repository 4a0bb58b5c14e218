/*
 * When the dialog is cancelled while a track info load is running, cancels the load task, forgets
 * the item and removes dialog 3. With no load running, it does nothing.
 */
package com.peldatia;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio68233 activity;

    TrackInfoCancelListener(Audio68233 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.trackInfoItem = null;
            activity.infoLoadTask = null;
            activity.removeDialog(3);
        }
    }
}
