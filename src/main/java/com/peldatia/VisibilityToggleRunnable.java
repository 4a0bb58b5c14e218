package com.peldatia;

final class VisibilityToggleRunnable
implements Runnable
{
    VisibilityToggleRunnable(Audio68231 audio68231)
    {
            audio = audio68231;
    }

    public final void run()
    {
        // Each run flips the current-time label between visible (0) and invisible (4, which keeps
        // its layout space).
        if (audio.timeCurrentView != null)
        {
            if(audio.pendingShowInfo)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            audio.pendingShowInfo = !audio.pendingShowInfo;
        }
    }

    final Audio68231 audio;
}
