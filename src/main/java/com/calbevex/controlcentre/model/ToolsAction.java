/*
 * Runs a user-chosen shortcut stored in the default shared preferences under the key
 * "<getShortcutName()>_shortcut", or opens ToolsShortcutChooseActivity to pick one. A short click
 * with a saved package hands off to ShortcutAction.execute. With nothing saved, or on any long
 * click, the chooser opens with the shortcut name in the "name" extra. saveToolsShortcut writes
 * the same key that execute reads.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageView;

import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.ToolsShortcutChooseActivity;

public abstract class ToolsAction extends ShortcutAction {
	public static final String TAG = "ToolsAction";

	public ToolsAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(Context context) {
		SharedPreferences prefs = Config.getDefaultSharedPreferences(context);
		// packageName is the inherited field, reloaded on every click before delegating. A missing
		// key reads as the empty string and sends the user to the chooser.
		packageName = prefs.getString(getShortcutName() + "_shortcut", "");
		if(!StringUtils.isNull(packageName)) {
			return super.execute(context);
		} else {
			Intent intent = new Intent(context, ToolsShortcutChooseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("name", getShortcutName());
			context.startActivity(intent);
		}
		return Action.CLOSE_CONTROL_PANEL;
	}
	
	@Override
	public boolean isLongClickAvailable() {
		return true;
	}
	
	@Override
	public int executeLongClick(Context context) {
		Intent intent = new Intent(context, ToolsShortcutChooseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("name", getShortcutName());
		context.startActivity(intent);
		return Action.CLOSE_CONTROL_PANEL;
	}

	public static void saveToolsShortcut(Context context, String name, final String packageName) {
		final String key = name + "_shortcut";
		Log.i(TAG, "saveToolsShortcut key=" + key + " packageName=" + packageName);
		final SharedPreferences.Editor editor = Config.getDefaultSharedPreferences(context).edit();
		// commit writes synchronously, so the saved value is in place when this method returns.
		editor.putString(key, packageName).commit();
	}

	public abstract String getShortcutName();
}
