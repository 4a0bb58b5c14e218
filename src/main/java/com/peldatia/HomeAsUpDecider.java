package com.peldatia;

import android.app.Activity;

public final class HomeAsUpDecider
{
    private boolean homeAsUpEnabled;
    private boolean homeAsUpChecked;

    // The result is computed once and cached.
    public final boolean shouldUseHomeAsUp(Activity activity, String mode)
    {
        // Decided once per instance. Later calls return the first answer, even for another
        // activity or value.
        if (!homeAsUpChecked)
        {
            // True unless mode is "none" and the activity has no parent activity name.
            homeAsUpEnabled = !"none".equals(mode) || ThemeHelper.getParentActivityName(activity) != null;
            homeAsUpChecked = true;
        }
        return homeAsUpEnabled;
    }
}
