package com.peldatia;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
    CancelTaskOnCancelListener(Audio68230 audio68230)
    {
        audio = audio68230;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        // With no running task, cancelling does nothing. Otherwise the task is interrupted and
        // dialog 3 is closed.
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio68230 audio;
}
