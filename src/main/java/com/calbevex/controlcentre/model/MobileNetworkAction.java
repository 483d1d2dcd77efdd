/*
 * Mobile-data tile. isEnable reports whether any mobile network is connected, and
 * notifyUpdateStatus copies that into the inherited toggle. execute flips the toggle through
 * platform methods found by reflection. Below API 9 the telephony route is tried first and falls
 * back to ConnectivityManager.setMobileDataEnabled; from API 9 only the latter is used.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

import java.lang.reflect.Method;

/**
 * 手机网络
 * 
 */
public class MobileNetworkAction extends ToggleAction {

	public MobileNetworkAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public int execute(Context context) {
		// Flips the cached toggle, not the live connection state. setToggle runs only when the
		// reflective call worked.
		int actionState = Action.NOTHING;
		boolean enable = isToggle();
		enable = enable ? false : true;// 取反
		boolean applied;
		if (Build.VERSION.SDK_INT < 9) {
			applied = toggleMobileNetwork(context, enable);
		} else {
			applied = toggleMobileNetworkV9(context, enable);
		}
		if (applied) {
			setToggle(enable);
		}
		return actionState;
	}

	/**
	 * Finds setMobileDataEnabled(boolean) on ConnectivityManager by name and invokes it. Any
	 * exception from the lookup or the call, including one raised inside the invoked method,
	 * yields false.
	 */
	private boolean toggleMobileNetworkV9(Context context, boolean enable) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method setMobileDataEnabled;
		try {
			setMobileDataEnabled = ConnectivityManager.class.getMethod(
					"setMobileDataEnabled", boolean.class);
			setMobileDataEnabled.invoke(mConnectivityManager, enable);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Calls the hidden getITelephony, then enableDataConnectivity or disableDataConnectivity. Any
	 * failure falls back to the ConnectivityManager route. Returns whether a route worked.
	 */
	private boolean toggleMobileNetwork(Context context, boolean enable) {
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		try {
			Class<?> c = Class.forName(telephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			// If this returns null, the following getClass throws and the catch sends control to
			// the ConnectivityManager route.
			Object telephony = m.invoke(telephonyManager);// 获取ITelephony的实例对象
			if (enable) {
				Method setDataEnabled = telephony.getClass()
						.getDeclaredMethod("enableDataConnectivity");
				setDataEnabled.setAccessible(true);
				setDataEnabled.invoke(telephony);
			} else {
				Method setDataEnabled = telephony.getClass()
						.getDeclaredMethod("disableDataConnectivity");
				setDataEnabled.setAccessible(true);
				setDataEnabled.invoke(telephony);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback's result becomes this method's result, so false means both routes
			// failed.
			return toggleMobileNetworkV9(context, enable);
		}

	}

	@Override
	public boolean isEnable(Context context) {
		// Stays false when the manager or the network list is null.
		boolean enable = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo[] allNetworkInfo = mConnectivityManager
					.getAllNetworkInfo();
			if (allNetworkInfo != null) {
				for (NetworkInfo info : allNetworkInfo) {
					// This tests for a connected mobile network, not the data setting itself.
					// Mobile data that is switched on but not connected reads as false.
					if (info.getType() == ConnectivityManager.TYPE_MOBILE
							&& info.isConnected()) {
						enable = true;
						break;
					}
				}
			}
		}
		return enable;
	}

	@Override
	public void notifyUpdateStatus(Context context, Object... params) {
		boolean enable = isEnable(context);
		setToggle(enable);
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_mobile_network;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_mobile_network";
	}

}
