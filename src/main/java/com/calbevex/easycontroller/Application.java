/*
 * Starts ControlCentreService when the process starts and restarts it when the screen orientation
 * changes, in both cases only while the control centre is enabled.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.calbevex.controlcentre.logic.ControlCentreLogic;

public class Application extends BaseApplication {
    private static final String TAG = "Application";
    /**
     * Last orientation seen. It starts at 0, so the first change to portrait (1) or landscape (2)
     * counts as a change and restarts the service.
     */
    private int orientation;

	@Override
	public void onCreate() {
		super.onCreate();
		if(ControlCentreLogic.getInstance().isControlCentreEnabled(getApplicationContext())) {
			startService(new Intent(getApplicationContext(), ControlCentreService.class));
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        int o = newConfig.orientation;
        if(orientation != o) {
            orientation = o;
            // restart the service when the orientation changes
            if(ControlCentreLogic.getInstance().isControlCentreEnabled(getApplicationContext())) {
                ControlCentreService.restart(getApplicationContext());
            }
        }
        super.onConfigurationChanged(newConfig);
    }
}
