/*
 * Base for the app's services. It adds a way to drop foreground status and clear the notification
 * in one call.
 */
package com.calbevex.easycontroller;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

public abstract class BaseService extends Service {
	/**
	 * Ends what startForeground began: leaves the foreground state and removes the notification
	 * posted under id.
	 */
	public void stopForegroundCompat(int id) {
		stopForeground(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
