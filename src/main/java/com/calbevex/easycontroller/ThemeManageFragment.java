/*
 * Lists installed theme packages in a grid and marks the one whose package name matches the stored
 * current theme. A tap stores the tapped package as the current theme and broadcasts a
 * theme-changed action. ThemeLogic supplies both the installed list and the stored package name.
 * The inner adapter holds the marked position and redraws when it changes.
 */
package com.calbevex.easycontroller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.controlcentre.logic.ThemeLogic;

import java.util.List;

public class ThemeManageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private GridView gvThemes;

	@Override
	protected int getContentView() {
		return R.layout.fragment_theme_manage;
	}

	@Override
	protected void initUI() {
		gvThemes = (GridView) contentView.findViewById(R.id.gv_themes);
		gvThemes.setOnItemClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The list is read once when the activity is created, so a theme installed while this
		// fragment exists is not listed until the fragment is created again.
		List<PackageInfo> themes = ThemeLogic.getInstance(getApplicationContext()).queryInstalledThemes(
				getApplicationContext());
		
		Adapter adapter = new Adapter(themes);
		gvThemes.setAdapter(adapter);
		
		// Returns -1 when the stored package is not in the list, which leaves no item marked.
		int position = getSelectedThemePosition(themes);
		adapter.setSelectedPosition(position);
	}
	
	/** 获取当前选择的主题位置，如果不存在返回-1 */
	private int getSelectedThemePosition(List<PackageInfo> themes) {
		String themePackageName = ThemeLogic.getInstance(getApplicationContext())
				.getThemePackageName(getApplicationContext());
		// A linear scan where the first match wins, e.g. a stored name equal to the third item's
		// package returns 2.
		for (int i = 0; i < themes.size(); i++) {
			PackageInfo packageInfo = themes.get(i);
			if (packageInfo.packageName.equals(themePackageName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected String getFragmentTitle(Context context) {
		return context.getString(R.string.theme_manage_title);
	}

	public static String getFragmentTag() {
		return ThemeManageFragment.class.getName();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long when) {
		Adapter adapter = (Adapter) adapterView.getAdapter();
		// The mark moves first, and the broadcast is sent only after the new package name has been
		// stored.
		adapter.setSelectedPosition(position);
		
		PackageInfo packageInfo = (PackageInfo) adapter.getItem(position);
		String packageName = packageInfo.packageName;
		// 设置当前主题的包名
		ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(), packageName);

		// 发出广播通知主题改变
		getApplicationContext().sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.ACTION_THEME_CHANGED"));
	}
	
	public class Adapter extends BaseAdapterImpl<PackageInfo> {

		/**
		 * -1 means nothing is marked. setSelectedPosition redraws the grid, so only one item shows
		 * the mark at a time.
		 */
		private int selectedPosition = -1;
		
		public Adapter(List<PackageInfo> list) {
			super(list);
		}

		@Override
		public long getItemId(int position) {
			return R.layout.grid_item_theme_manage;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			PackageInfo packageInfo = (PackageInfo) getItem(position);
			
			Context context = parent.getContext();
			PackageManager pm = context.getPackageManager();
			
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView selected = (ImageView) convertView.findViewById(R.id.selected);
			
			// 已选择的显示
			if (position == selectedPosition) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.INVISIBLE);
			}
			
			// 名称显示
			String packageName = packageInfo.packageName;
			// The app's own package stands for the default theme and gets a fixed label instead of
			// its application label.
			if (packageName.equals(context.getPackageName())) {
				tvName.setText(R.string.theme_manage_theme_default);
			} else {
				tvName.setText(packageInfo.applicationInfo.loadLabel(pm));
			}
			
			// 图标显示
			ivIcon.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
			
			return convertView;
		}
		
		public int getSelectedPosition() {
			return selectedPosition;
		}
		
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}
	};

}
