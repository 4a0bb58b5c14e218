package com.peldatia;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position; horizontal scroll is always set to 0.
 */
final class ScrollToViewRunnable implements Runnable
{
    ScrollToViewRunnable(Audio68230 audio68230, ScrollView scrollview)
    {
        audio = audio68230;
        view = scrollview;
    }

    public void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio68230 audio;
    final ScrollView view;
}
