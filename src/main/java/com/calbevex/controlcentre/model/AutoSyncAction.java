/*
 * Toggle for the device-wide automatic sync switch in ContentResolver.
 */
package com.calbevex.controlcentre.model;

import android.content.ContentResolver;
import android.content.Context;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class AutoSyncAction extends ToggleAction {

	public AutoSyncAction(ImageView view) {
		super(view);
	}
	
	/**
	 * Any exception from the read reports sync as off.
	 */
	@Override
	public boolean isEnable(Context context) {
		boolean sync = false;
		try {
			sync = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sync;
	}
	
	@Override
	public void notifyUpdateStatus(Context context, Object... args) {
		boolean b = isEnable(context);
		setToggle(b);
	}
	
	/**
	 * The toggle flips even if the write throws, so it shows the requested state until
	 * notifyUpdateStatus reads the real one.
	 */
	@Override
	public int execute(Context context) {
		boolean b = !isToggle();
		try {
			ContentResolver.setMasterSyncAutomatically(b);
		} catch (Exception e) {
		}
		setToggle(b);
		
		return Action.NOTHING;
	}
	
	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_sync;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_sync";
	}
}
