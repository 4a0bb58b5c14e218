/*
 * Clears Audio68230's showingTrackInfo flag when any button of the attached dialog is clicked; the
 * button index is not used.
 */
package com.peldatia;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements android.content.DialogInterface.OnClickListener
{
    ResetFlagOnClickListener(Audio68230 audio)
    {
        this.audio = audio;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68230 audio;
}
