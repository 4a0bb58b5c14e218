/*
 * Scrolls the given view to the vertical offset saved in trackInfoScrollY, with a horizontal
 * offset of 0. The track-info setters reset that offset to 0 for each item.
 */
package com.peldatia;

import android.widget.ScrollView;

final class PlayerScrollRunnable
    implements Runnable
{
    PlayerScrollRunnable(Audio68231 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio68231 audio;
    final ScrollView view;
}
