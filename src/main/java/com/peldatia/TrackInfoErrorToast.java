package com.peldatia;

import android.widget.Toast;

final class TrackInfoErrorToast
    implements Runnable
{
    TrackInfoErrorToast(Audio68231 audio68231)
    {
        audio = audio68231;
    }

    /**
     * Closes dialog 3 and shows a long toast saying track info could not be loaded.
     */
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio68231 audio;
}
