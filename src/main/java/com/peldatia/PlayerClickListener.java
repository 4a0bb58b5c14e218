package com.peldatia;

import android.content.DialogInterface;

final class PlayerClickListener
    implements android.content.DialogInterface.OnClickListener
{
    PlayerClickListener(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    /**
     * Clears showingTrackInfo for any dialog button; the button index is ignored.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68231 audio;
}
