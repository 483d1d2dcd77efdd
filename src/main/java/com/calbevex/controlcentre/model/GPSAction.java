/*
 * Quick-settings toggle for the GPS location provider. isEnable reads the live provider state, and
 * notifyUpdateStatus copies it into the inherited toggle. execute inverts the cached toggle, not
 * the live state. It tries the secure-settings write first, then the test-provider call, and opens
 * the system location settings screen only when both throw.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class GPSAction extends ToggleAction {

	public GPSAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public boolean isEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public void notifyUpdateStatus(Context context, Object... params) {
		boolean GPSEnable = isEnable(context);
		setToggle(GPSEnable);
	}

	@Override
	public int execute(Context context) {
		// Stays CLOSE_CONTROL_PANEL only when the settings screen is launched; any successful
		// direct change returns NOTHING instead.
		int actionState = Action.CLOSE_CONTROL_PANEL;
		boolean enable = isToggle();
		enable = enable ? false : true;
		boolean needActivitySetting = false;
		// Any exception here, such as missing permission to write secure settings, is recorded so
		// the test-provider route is tried next.
		try {
			Settings.Secure.setLocationProviderEnabled(
					context.getContentResolver(),
					LocationManager.GPS_PROVIDER, enable);
			setToggle(enable);
		} catch (Exception e) {
			needActivitySetting = true;
		}
		if (needActivitySetting) {
			try {
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				locationManager.setTestProviderEnabled(
						LocationManager.GPS_PROVIDER, enable);
				setToggle(enable);
				needActivitySetting = false;
			} catch (Exception e) {
			}

		}
		if (needActivitySetting) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// NEW_TASK is required because the context passed in need not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			actionState = Action.NOTHING;
		}
		return actionState;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_gps;
	}
	
	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_gps";
	}

}
