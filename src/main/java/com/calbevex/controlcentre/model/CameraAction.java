/*
 * Tools button for the camera. It opens a user-chosen app when one is stored, and the system
 * still-image camera otherwise.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.R;
import com.calbevex.easycontroller.ToolsShortcutChooseActivity;

public class CameraAction extends ToolsAction {

	public CameraAction(ImageView view) {
		super(view);
	}

	/**
	 * Reads the "camera_shortcut" preference into packageName and, when it is set, defers to
	 * ToolsAction.execute. Otherwise it starts the still-image camera intent. If that throws, e.g.
	 * because no activity handles it, it opens ToolsShortcutChooseActivity with name "camera"
	 * instead. Both fallbacks return CLOSE_CONTROL_PANEL.
	 */
	@Override
	public int execute(Context context) {
		int result = Action.NOTHING;
		SharedPreferences sp = Config.getDefaultSharedPreferences(context);
		packageName = sp.getString(getShortcutName() + "_shortcut", "");
		if (!StringUtils.isNull(packageName)) {
			result = super.execute(context);
		} else {
			Intent intent = null; 
			try {
				intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) { 
				intent = new Intent(context, ToolsShortcutChooseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("name", getShortcutName());
				context.startActivity(intent);
			}
			result =  Action.CLOSE_CONTROL_PANEL;
		}
		return result;
	}
	
	@Override
	public String getShortcutName() {
		return "camera";
	}
	
	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_shortcut_camera;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_shortcut_camera";
	}
}
