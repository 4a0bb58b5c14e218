/*
 * Builds the share sub-menu afresh each time it opens, from the IntentHistoryModel kept for the
 * history file name. Each target's menu id is its index in the model, and picking one asks the
 * model for that target's intent and starts it.
 */
package com.peldatia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The action bar's share item: its sub-menu lists the activities that take the share intent,
 * most chosen first, and starts the one chosen, which IntentHistoryModel keeps in its history
 * file.
 */
public class ShareActionProvider extends ActionProvider {

	private final Context context;
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String historyFileName) {
		this.historyFileName = historyFileName;
	}

	/**
	 * The model is chosen by the current file name, so set the file name before the intent or the
	 * intent goes to the default file's model.
	 */
	public void setShareIntent(Intent intent) {
		IntentHistoryModel.getInstance(context, historyFileName).setIntent(intent);
	}

	@Override
	public View onCreateActionView() {
		// No action view; hasSubMenu returning true makes the bar show the sub-menu instead.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Cleared first so reopening the menu never stacks duplicate entries.
		subMenu.clear();
		final IntentHistoryModel model = IntentHistoryModel.getInstance(context, historyFileName);
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo target = model.getActivity(i);
			// Item id and order are both i, and the click handler passes the id back to
			// chooseActivity.
			subMenu.add(0, i, i, target.loadLabel(packageManager)).setIcon(target.loadIcon(packageManager))
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent chosen = model.chooseActivity(item.getItemId());
						// A null intent starts nothing but the click still counts as handled.
						if (chosen != null) {
							chosen.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
							context.startActivity(chosen);
						}
						return true;
					}
				});
		}
	}
}
