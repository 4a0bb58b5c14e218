package com.peldatia;

import android.content.DialogInterface;

final class PlayerCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    PlayerCancelListener(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    /**
     * Clears showingTrackInfo when the dialog is cancelled, for example with the back key.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68231 audio;
}
