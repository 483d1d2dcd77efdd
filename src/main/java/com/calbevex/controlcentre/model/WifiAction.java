/*
 * Switches Wi-Fi on or off and keeps the button's selected state matching it. execute flips the
 * cached toggle, asks WifiManager to apply it and updates the view at once. notifyUpdateStatus
 * re-reads the real state through isEnable so the button can be corrected afterwards.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class WifiAction extends ToggleAction {

	public WifiAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(Context context) {
		boolean toggle = isToggle();
		toggle = toggle ? false :  true;
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(toggle);
		// The view changes before the radio has actually switched, so it can show the requested
		// state until notifyUpdateStatus re-reads the real one.
		setToggle(toggle);
		return Action.NOTHING;
	}

	@Override
	public boolean isEnable(Context context) {
		// Reads whether Wi-Fi is switched on, connected or not. Without a WifiManager it falls back
		// to whether a Wi-Fi network is connected.
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			return wm.isWifiEnabled();
		}
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {   
            NetworkInfo[] info = conMgr.getAllNetworkInfo();   
            if (info != null) { 
                // A single connected Wi-Fi entry among all networks is enough to report on.
                for (int i = 0; i < info.length; i++) { 
                	if(info[i].getType() == ConnectivityManager.TYPE_WIFI && info[i].isConnected()) {
                        return true;   
                	}
                }   
            }   
        }
		return false;
	}

	@Override
	public void notifyUpdateStatus(final Context context, Object... params) {
		// params are ignored; the state is re-read from the system each time.
		boolean toggle = isEnable(context);
		setToggle(toggle);
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_wifi;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_wifi";
	}

}
