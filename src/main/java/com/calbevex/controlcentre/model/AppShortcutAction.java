/*
 * Button bound to one user-configurable app shortcut slot. The slot number forms the preference
 * keys "app_shortcut_package_<slot>" and "app_shortcut_activity_<slot>", which saveAppShortcut
 * writes and init reads. When the slot resolves to an icon, a tap goes to ShortcutAction.execute.
 * An empty slot, or a long tap, opens AppShortcutChooseActivity with the slot in the "for" extra
 * and returns CLOSE_CONTROL_PANEL. update reloads the slot after a new choice has been saved.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.AppShortcutChooseActivity;

import java.util.List;

public class AppShortcutAction extends ShortcutAction {
	public static final String TAG = "AppShortcutAction";
	
	/**
	 * Hides Action.type. This slot number, e.g. 100 for TYPE_APP_SHORTCUT_1, is the one used in
	 * the keys.
	 */
	private int type;
	/**
	 * Set by init. It is true only when getDrawable found an icon for the stored names.
	 */
	private boolean available;
	
	/**
	 * super(view) runs getDrawable before the slot number is stored, so init repeats the lookup
	 * once the slot is known.
	 */
	public AppShortcutAction(ImageView view, int type) {
		super(view);
		this.type = type;
		init(view.getContext());
	}
	
	@Override
	public int execute(Context context) {
		int result = Action.NOTHING;
		if (available) {
			result = super.execute(context);
		} else {
			Intent intent = new Intent(context, AppShortcutChooseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("for", type);
			context.startActivity(intent);
			result = Action.CLOSE_CONTROL_PANEL;
		}
		return result;
	}
	
	public void update(Context context) {
		init(context);
	}
	
	/**
	 * Reloads both names from preferences, then sets the icon. It picks the
	 * "selector_ic_app_shortcut" background when an icon exists and "selector_ic_app_shortcut_add"
	 * otherwise, so available matches what the view shows.
	 */
	private void init(Context context) {
		 packageName = getAppShortcutPackageName(context);
		 activityName = getAppShortcutActivityName(context);
		 
		Drawable drawable = getDrawable(view.getContext());
		view.setImageDrawable(drawable);
		
		if (drawable != null) {
			available = true;
			ThemeLogic.setBackgroundDrawable(context, 
					view, "selector_ic_app_shortcut");
		} else {
			available = false;
			ThemeLogic.setBackgroundDrawable(context, 
					view, "selector_ic_app_shortcut_add");
		}
	}
	
	/**
	 * Neither caches nor uses the theme. With an activity name, it resolves that launcher activity
	 * and takes the first match's icon. With only a package, it uses the application icon. A
	 * package rejected by StringUtils.isNull, an unknown package or no matching activity yields
	 * null, and init then treats the slot as empty.
	 */
	@Override
	public Drawable getDrawable(Context context) {
		Drawable drawable = null;
		if (!StringUtils.isNull(packageName)) {
			final PackageManager pm = context.getPackageManager();
			if (!StringUtils.isNull(activityName)) {
				PackageManager manager = context.getPackageManager();

				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setClassName(packageName, activityName);
				List<ResolveInfo> list = manager.queryIntentActivities(i, 0);
				if (list != null && list.size() > 0) {
					ResolveInfo resolveInfo = list.get(0);
					drawable = resolveInfo.loadIcon(manager);
				}
			} else {
				try {
					ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
					if (info != null) {
						drawable = info.loadIcon(pm);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}
	
	@Override
	public String getDrawableName(Context context) {
		return null;
	}
	
	@Override
	public int getDrawableId(Context context) {
		return 0;
	}
	
	@Override
	public boolean isLongClickAvailable() {
		return true;
	}
	
	@Override
	public int executeLongClick(Context context) {
		Intent intent = new Intent(context, AppShortcutChooseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("for", type);
		context.startActivity(intent);
		return Action.CLOSE_CONTROL_PANEL;
	}
	
	/**
	 * Returns "" when nothing is stored for this slot.
	 */
	public String getAppShortcutPackageName(Context context) {
		String key = "app_shortcut_package_" + type;
		SharedPreferences sp = Config.getDefaultSharedPreferences(context);
		String packageName = sp.getString(key, "");
		Log.i(TAG, "getAppShortcutPackageName key=" + key + " packageName="
				+ packageName);
		return packageName;
	}
	
	public String getAppShortcutActivityName(Context context) {
		String key = "app_shortcut_activity_" + type;
		SharedPreferences sp = Config.getDefaultSharedPreferences(context);
		String activityName = sp.getString(key, "");
		Log.i(TAG, "getAppShortcutActivityName key=" + key + " activityName="
				+ activityName);
		return activityName;
	}
	
	/**
	 * Writes only the package key and leaves any activity key already stored for the slot
	 * unchanged. getDrawable prefers a stored activity name when one exists.
	 */
	public static void saveAppShortcut(Context context, int type, 
			String packageName) {
		String key = "app_shortcut_package_" + type;
		Log.i(TAG, "saveAppShortcut key=" + key + " packageName="
				+ packageName);
		Config.getDefaultSharedPreferences(context).edit()
			.putString(key, packageName).commit();
	}
	
	/**
	 * Writes both keys in one commit.
	 */
	public static void saveAppShortcut(Context context, int type, 
			String packageName, String activityName) {
		SharedPreferences.Editor editor = Config
				.getDefaultSharedPreferences(context).edit();
		editor.putString("app_shortcut_package_" + type, packageName);
		editor.putString("app_shortcut_activity_" + type, activityName);
		editor.commit();
	}
}
