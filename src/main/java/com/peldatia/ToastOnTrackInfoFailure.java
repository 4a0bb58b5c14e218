/*
 * Closes Audio68230's progress dialog and shows a long toast saying track info could not be
 * fetched; no fields or task references are changed.
 */
package com.peldatia;

import android.widget.Toast;

final class ToastOnTrackInfoFailure implements Runnable
{
    ToastOnTrackInfoFailure(Audio68230 audio)
    {
        this.audio = audio;
    }

    public void run()
    {
        audio.removeDialog(Audio68230.GETTING_TRACK_INFO_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio68230 audio;
}
