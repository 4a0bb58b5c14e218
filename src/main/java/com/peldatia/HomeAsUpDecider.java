package com.peldatia;

import android.app.Activity;

public final class HomeAsUpDecider
{
    private boolean homeAsUpEnabled;
    private boolean homeAsUpChecked;

    // The result is computed once and cached.
    public final boolean shouldUseHomeAsUp(Activity activity, String s)
    {
        // Decided once per instance. Later calls return the first answer, even for another
        // activity or value.
        if (!homeAsUpChecked)
        {
            String message = (new StringBuilder()).append("shouldUseHomeAsUp called from ").append(activity).toString();
            boolean flag;
            // True unless s is "none" and the activity has no parent activity name.
            if (!"none".equals(s) || ThemeHelper.getParentActivityName(activity) != null)
                flag = true;
            else
                flag = false;
            homeAsUpEnabled = flag;
            homeAsUpChecked = true;
        }
        return homeAsUpEnabled;
    }
}
