/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button is clicked is ignored.
 */
package com.peldatia;

import android.content.DialogInterface;

final class PlayerClickListener
    implements android.content.DialogInterface.OnClickListener
{
    PlayerClickListener(Audio68231 audio)
    {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio68231 audio;
}
