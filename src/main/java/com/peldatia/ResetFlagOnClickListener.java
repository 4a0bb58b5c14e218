package com.peldatia;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any dialog button; the button index is ignored.
 */
final class ResetFlagOnClickListener implements android.content.DialogInterface.OnClickListener
{
    ResetFlagOnClickListener(Audio68230 audio68230)
    {
        audio = audio68230;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68230 audio;
}
