/*
 * Toggle for automatic screen rotation, backed by the system accelerometer-rotation setting.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class AutoRotationAction extends ToggleAction {

	public AutoRotationAction(ImageView view) {
		super(view);
	}

	/**
	 * The setting is 1 when rotation follows the sensor; a missing setting counts as off.
	 */
	@Override
	public boolean isEnable(Context context) {
		int rotation = 0;
		try {
			rotation = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return rotation == 1;
	}

	@Override
	public void notifyUpdateStatus(Context context, Object... args) {
		boolean b = isEnable(context);
		setToggle(b);
	}

	/**
	 * Writes the inverse of the shown state (shown off writes 1) and sets the toggle without
	 * rereading the setting. notifyUpdateStatus brings the toggle back in line after outside
	 * changes.
	 */
	@Override
	public int execute(Context context) {
		boolean b = !isToggle();

		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, b ? 1 : 0);
		setToggle(b);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_auto_orientation;
	}
	
	@Override
	public String  getDrawableName(Context context) {
		return "selector_ic_auto_orientation";
	}
}
