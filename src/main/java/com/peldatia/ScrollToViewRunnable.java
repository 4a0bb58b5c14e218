/*
 * Scrolls the given view to the vertical offset saved in Audio68230's trackInfoScrollY, with a
 * horizontal offset of 0.
 */
package com.peldatia;

import android.widget.ScrollView;

final class ScrollToViewRunnable implements Runnable
{
    ScrollToViewRunnable(Audio68230 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    public void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio68230 audio;
    final ScrollView view;
}
