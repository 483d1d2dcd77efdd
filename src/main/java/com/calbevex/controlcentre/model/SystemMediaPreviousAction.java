/*
 * Returns to the previous track in the chosen music player by broadcasting a media-button press to
 * that player's package. When ControlCentreLogic has no player stored, execute opens
 * MusicPlayerSelectActivity and returns CLOSE_CONTROL_PANEL instead of sending anything.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.MusicPlayerSelectActivity;
import com.calbevex.easycontroller.R;

public class SystemMediaPreviousAction extends Action {

	public SystemMediaPreviousAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(Context context) {
		String packageName = ControlCentreLogic.getInstance().getMusicPlayerPackageName(context);
		// FLAG_ACTIVITY_NEW_TASK is required because this context need not be an Activity.
		if(StringUtils.isNull(packageName)) {
			Intent intent = new Intent(context, MusicPlayerSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return Action.CLOSE_CONTROL_PANEL;
		}
		// The press is sent as ACTION_DOWN followed by ACTION_UP, each restricted to the chosen
		// package by setPackage and stamped with the current uptime.
		Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
		intent.setPackage(packageName);
		long eventtime = SystemClock.uptimeMillis();
		KeyEvent keyEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		context.sendBroadcast(intent);

		// The release event completes the press begun above, so the player receives a whole key
		// press.
		Intent intent2 = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
		intent2.setPackage(packageName);
		long eventtime2 = SystemClock.uptimeMillis();
		KeyEvent keyEvent2 = new KeyEvent(eventtime2, eventtime2, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		intent2.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent2);
		context.sendBroadcast(intent2);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_player_prev;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_player_prev";
	}

}
