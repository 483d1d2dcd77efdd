/*
 * Toggle button for airplane mode; it reads and writes the system airplane setting and broadcasts
 * each change.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class AirPlaneModeAction extends ToggleAction {

	public AirPlaneModeAction(ImageView view) {
		super(view);
		type = TYPE_AIR_PLANE_MODE;
	}

	/**
	 * Flips the state the toggle shows rather than rereading the setting. It writes 1 or 0, then
	 * broadcasts the new value in the "state" extra.
	 */
	@Override
	public int execute(Context context) {
		boolean b = !isToggle();

		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, b ? 1 : 0);
		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", b);
		context.sendBroadcast(intent);

		setToggle(b);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_airplane;
	}
	
	@Override
	public String  getDrawableName(Context context) {
		return "selector_ic_airplane";
	}

	/**
	 * A missing setting is read as 0, which counts as off.
	 */
	@Override
	public boolean isEnable(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	@Override
	public void notifyUpdateStatus(Context context, Object... args) {
		boolean b = isEnable(context);
		setToggle(b);
	}
}
