/*
 * Shows every launchable activity in a grid. On a tap it saves that activity's package and class
 * name for the shortcut slot given in the "for" extra, broadcasts APP_SHORTCUT_CHANGED and closes.
 * The slot numbers are the FOR_APP_SHORTCUT constants, 1 to 4.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.controlcentre.model.AppShortcutAction;

import java.util.List;

public class AppShortcutChooseActivity extends BaseActivity {
	/**
	 * Values callers put in the "for" extra to pick which of the four shortcut slots a choice
	 * fills.
	 */
	public static final int FOR_APP_SHORTCUT_1 = 1;
	public static final int FOR_APP_SHORTCUT_2 = 2;
	public static final int FOR_APP_SHORTCUT_3 = 3;
	public static final int FOR_APP_SHORTCUT_4 = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_shortcut_choose);
		// ACTION_MAIN with CATEGORY_LAUNCHER matches each activity that has a launcher entry.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> applicationList = getPackageManager()
				.queryIntentActivities(mainIntent, 0);
		Adapter adapter = new Adapter(applicationList);
		GridView gvApps = (GridView) this.findViewById(R.id.gv_apps);
		gvApps.setAdapter(adapter);
		gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(position);
				ActivityInfo appInfo = resolveInfo.activityInfo;
				// This is -1 when the extra is missing, and it is passed as is to saveAppShortcut.
				int forWhat = getIntent().getIntExtra("for", -1);
                AppShortcutAction.saveAppShortcut(getApplicationContext(), forWhat, appInfo.packageName, appInfo.name);
				// broadcast the intent
				Intent intent = new Intent(
						"com.calbevex.controlcentre.ControlCentreService.APP_SHORTCUT_CHANGED");
				// The broadcast lets listeners pick up the newly saved shortcut.
				sendBroadcast(intent);
				finish();
			}
		});
	}

	public static class Adapter extends BaseAdapterImpl<ResolveInfo> {
		/**
		 * Taken lazily from the context of the first bound row, then reused for every row.
		 */
		private PackageManager packageManager;
		public Adapter(List<ResolveInfo> list) {
			super(list);
		}

		@Override
		public long getItemId(int position) {
			// Returns the row layout's resource id for every position rather than a per-row id.
			return R.layout.item_shortcut_app_choose;
		}

		@Override
		public View getItemView(int position, View view, ViewGroup parent) {
			if(packageManager == null) {
				packageManager = view.getContext().getPackageManager();
			}
			final ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			// The label and icon are loaded again on each bind.
			CharSequence label = resolveInfo.loadLabel(packageManager);
			Drawable icon = resolveInfo.loadIcon(packageManager);
			ivIcon.setImageDrawable(icon);
			tvName.setText(label);
			return view;
		}
	}
}
