/*
 * Closes dialog 3 in Audio68231 and shows a long toast saying track info could not be fetched; the
 * task reference is left unchanged.
 */
package com.peldatia;

import android.widget.Toast;

final class TrackInfoErrorToast
    implements Runnable
{
    TrackInfoErrorToast(Audio68231 audio)
    {
        this.audio = audio;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio68231 audio;
}
