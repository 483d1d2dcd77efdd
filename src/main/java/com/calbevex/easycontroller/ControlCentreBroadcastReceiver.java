/*
 * Starts ControlCentreService on any broadcast it receives, provided the control centre is
 * enabled; the intent's action is not checked.
 */
package com.calbevex.easycontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.controlcentre.logic.ControlCentreLogic;

public class ControlCentreBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(ControlCentreLogic.getInstance().isControlCentreEnabled(context))
			context.startService(new Intent(context, ControlCentreService.class));
	}
}
