package com.peldatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
	static AlertDialog buildAboutDialog(Context context) {
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		// The same themed wrapper inflates the content and builds the dialog, so both use the
		// AboutDialog style.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View root = View.inflate(wrapper, R.layout.about_dialog, null);
		TextView version = (TextView)root.findViewById(R.id.app_version);
		if(version != null) {
			// The formatted string goes through Html.fromHtml, so any HTML markup in it is
			// rendered as styled text rather than shown literally.
			version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		TextView developer = (TextView)root.findViewById(R.id.app_developer);
		if(developer != null) {
			developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Jane Developer</b>")));
			developer.setVisibility(View.VISIBLE);
		}
		TextView buildVersion = (TextView)root.findViewById(R.id.build_version);
		if(buildVersion != null) {
			buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.5.2/331"));
		}
		TextView copyright = (TextView)root.findViewById(R.id.copyright);
		if(copyright != null) {
			copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));
		}
		// The separator is made visible, while the views that follow are all set to GONE so they
		// take no space in the layout.
		View separator = root.findViewById(R.id.about_separator);
		if(separator != null) {
			separator.setVisibility(View.VISIBLE);
		}
		View andromo = root.findViewById(R.id.about_andromo);
		if(andromo != null) {
			andromo.setVisibility(View.GONE);
		}
		View andromoLogo = root.findViewById(R.id.andromo_logo);
		if(andromoLogo != null) {
			andromoLogo.setVisibility(View.GONE);
		}
		View andromoBanner = root.findViewById(R.id.andromo_banner);
		if(andromoBanner != null) {
			andromoBanner.setVisibility(View.GONE);
		}
		TextView customText = (TextView)root.findViewById(R.id.custom_text);
		if(customText != null) {
			customText.setVisibility(View.GONE);
		}
		AnalyticsConfig.init();
		View analyticsNotice = root.findViewById(R.id.analytics_notice);
		if(analyticsNotice != null) {
			analyticsNotice.setVisibility(View.GONE);
		}
		// A null listener on the positive button means tapping OK only dismisses the dialog.
		return new AlertDialog.Builder(wrapper).setTitle(title).setView(root).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
	}
	/**
	 * Returns this app's own versionName; if the package lookup throws NameNotFoundException, the
	 * empty default is returned instead.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = i.versionName;
		}
		catch(PackageManager.NameNotFoundException e) {}
		return version;
	}
}
