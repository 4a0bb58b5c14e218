/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the back key.
 */
package com.peldatia;

import android.content.DialogInterface;

final class PlayerCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    PlayerCancelListener(Audio68231 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68231 audio;
}
