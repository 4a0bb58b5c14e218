/*
 * When the track-info progress dialog is cancelled, this stops the running lookup with
 * interruption, forgets the item it was for and removes the dialog.
 */
package com.peldatia;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
    CancelTaskOnCancelListener(Audio68230 audio)
    {
        this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
        // If no lookup is running, nothing happens.
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(Audio68230.GETTING_TRACK_INFO_DIALOG);
        }
    }

    final Audio68230 audio;
}
