package com.peldatia;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info could not be loaded.
 */
final class ToastOnTrackInfoFailure implements Runnable
{
    ToastOnTrackInfoFailure(Audio68230 audio68230)
    {
        audio = audio68230;
    }

    public void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio68230 audio;
}
