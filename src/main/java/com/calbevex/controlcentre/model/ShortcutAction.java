/*
 * Builds a launch intent for the configured app and always returns CLOSE_CONTROL_PANEL, even when
 * the launch fails and a toast is shown instead. With an activity name it aims a MAIN/LAUNCHER
 * intent at that class; without one it asks the package manager for the package's launch intent.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.R;

/**
 * Launches the app named by packageName, at activityName when one is set, and asks for the panel
 * to close.
 */
public abstract class ShortcutAction extends Action {

	/**
	 * These are package-visible and start as null; execute reads them at each call.
	 */
	String packageName;
	String activityName;

	public ShortcutAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(Context context) {
		Intent intent;
		// An empty activityName counts as unset, the same as null.
		if (!StringUtils.isNull(activityName)) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(packageName, activityName);
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// no launch intent, or no activity to take it
			Toast.makeText(context, R.string.toast_error_open_app_shortcut, Toast.LENGTH_SHORT).show();
		}
		return CLOSE_CONTROL_PANEL;
	}
}
