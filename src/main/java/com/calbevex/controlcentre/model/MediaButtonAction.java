/*
 * Base for actions that simulate a hardware media key. sendMediaKeyEvent sends an ordered
 * ACTION_MEDIA_BUTTON broadcast with a key-down event, then a second one with a key-up event for
 * the same key code, so receivers see a complete press.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * 发送Media广播
 * 
 */
public abstract class MediaButtonAction extends Action {

	public MediaButtonAction(ImageView imageView) {
		super(imageView);
	}

	public void sendMediaKeyEvent(Context context, int keyCode) {
		Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		downIntent.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		context.sendOrderedBroadcast(downIntent, null);

		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		context.sendOrderedBroadcast(upIntent, null);
	}
}
