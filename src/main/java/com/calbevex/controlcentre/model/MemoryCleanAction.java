/*
 * Memory-clean tile. execute reads free memory, then asks the system to kill the background
 * processes of each running app that is neither a system app nor this one. It spins the icon and,
 * half a second later, reads free memory again to toast the difference. The before value is
 * captured in execute and read by the delayed Runnable, so the two readings bracket the kill
 * requests.
 */
package com.calbevex.controlcentre.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.easycontroller.R;

import java.util.List;

/**
 * 清理内存
 * 
 */
public class MemoryCleanAction extends Action {

	/**
	 * Two counter-clockwise turns about the icon centre in 500 ms, built once in the constructor
	 * and replayed on each execute.
	 */
	private Animation animation;

	public MemoryCleanAction(ImageView imageView) {
		super(imageView);
		RotateAnimation animation = new RotateAnimation(0, -720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(500);
		animation.setFillAfter(false);
		this.animation = animation;
	}

	
	private long getAvailableMemory(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	public boolean isSystemApp(ApplicationInfo applicationInfo) {
		return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	@Override
	public int execute(final Context context) {
		int actionState = Action.NOTHING;
		// Bound to the calling thread's looper, so execute must run on a thread that has one, such
		// as the main thread; the delayed report runs there.
		Handler handler = new Handler();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		final long beforeCleanMemory = getAvailableMemory(context);
		List<ActivityManager.RunningAppProcessInfo> runningApps = mActivityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(
						runningAppProcessInfo.processName, 0);
				if (applicationInfo != null
						&& !isSystemApp(applicationInfo)
						&& !context.getPackageName().equals(
								applicationInfo.packageName)) {
					mActivityManager
							.killBackgroundProcesses(runningAppProcessInfo.processName);
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		view.startAnimation(animation);
		// The 500 ms delay matches the animation length and lets the kill requests take effect
		// before the second reading.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final long afterCleanMemory = getAvailableMemory(context);
				long recycleMemory = afterCleanMemory - beforeCleanMemory;
				// A zero or negative difference, for example when other apps allocate meanwhile,
				// shows the failure toast instead.
				if (recycleMemory > 0) {
					Toast.makeText(
							context,
							context.getString(R.string.toast_recycle_memory,Formatter.formatFileSize(context, recycleMemory)),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getString(R.string.toast_error_recycle_memory),
							Toast.LENGTH_SHORT).show();
				}
			}
		}, 500);

		return actionState;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_clean_memory;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_clean_memory";
	}

}
