/*
 * Clears Audio68230's showingTrackInfo flag when the attached dialog is cancelled, so the activity
 * no longer treats track info as shown.
 */
package com.peldatia;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
    ResetFlagOnCancelListener(Audio68230 audio)
    {
        this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68230 audio;
}
