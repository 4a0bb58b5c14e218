package com.peldatia;

import android.view.View;

final class VisibilityToggleRunnable
implements Runnable
{
    VisibilityToggleRunnable(Audio68231 audio)
    {
            this.audio = audio;
    }

    public final void run()
    {
        // Each run flips the current-time label between VISIBLE and INVISIBLE (which keeps
        // its layout space).
        if (audio.timeCurrentView != null)
        {
            if(audio.blinkVisible)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final Audio68231 audio;
}
