/*
 * Shortcut tile that gives the ToolsAction base the shortcut name "map" and a fixed map icon, as
 * both a resource id and a resource name.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

/**
 * 地图
 * 
 */
public class MapAction extends ToolsAction {

	public MapAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public String getShortcutName() {
		return "map";
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_shortcut_map;
	}
	
	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_shortcut_map";
	}
}
