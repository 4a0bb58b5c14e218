/*
 * Cancelling the attached dialog stops a running info lookup with interruption, drops the pending
 * item and the task reference, and removes dialog 3.
 */
package com.peldatia;

import android.content.DialogInterface;

final class PlayerCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{
    PlayerCancelTaskListener(Audio68231 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // If no lookup is running, nothing happens.
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio68231 audio;
}
