/*
 * Static helpers the screens call. getThemeId finds a label resource, getDisplayName and
 * applyTheme put it on the window title and action bar, and handleOptionsItemSelected serves the
 * shared menu items.
 */
package com.peldatia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its title, the screen's display name from its label in the manifest,
 * its home button, and the default options menu: About opens dialog 0, home goes up.
 */
final class ThemeHelper {

	private ThemeHelper() {
	}

	/**
	 * The resource id of the screen's label, or of the app's when the screen has none.
	 */
	static int getThemeId(Context context) {
		// Starts from the app's label so a plain Context, or a failed lookup, still gets one.
		int label = context.getApplicationInfo().labelRes;
		if (context instanceof Activity) {
			try {
				Activity activity = (Activity)context;
				int activityLabel = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
				// An activity without its own label has labelRes 0 and keeps the app's.
				label = (activityLabel != 0) ? activityLabel : label;
			}
			catch (PackageManager.NameNotFoundException e) {
				// the app's label
			}
		}
		return label;
	}

	static String getDisplayName(Context context, int themeId) {
		// A zero id falls back to app_name, since getString(0) would throw a NotFoundException.
		return context.getString((themeId != 0) ? themeId : R.string.app_name);
	}

	static void configureHomeButton(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		// Up display and the home button are switched together, so the icon is clickable exactly
		// when it shows as up.
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		activity.setTitle(getDisplayName(activity, themeId));
		applyActionBarTheme(actionBar, themeId);
	}

	static void applyActionBarTheme(ActionBar actionBar, int themeId) {
		// An id of 0 leaves the action bar's current title.
		if (themeId != 0) {
			actionBar.setTitle(themeId);
		}
	}

	static String getParentActivityName(Activity activity) {
		try {
			// parentActivityName is null when the manifest names no parent.
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * About shows dialog 0; home leaves the screen for the one above it.
	 */
	@SuppressWarnings("deprecation")
	static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			// finish() returns to whatever screen is below in the stack; it does not start the
			// parent.
			activity.finish();
			return true;
		}
		// Other items return false so the caller can handle them.
		return false;
	}
}
