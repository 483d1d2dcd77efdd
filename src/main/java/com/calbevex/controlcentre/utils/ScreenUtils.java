/*
 * Reads the default display's pixel width and height and derives the longer and shorter side,
 * through a lazily created shared instance.
 */
package com.calbevex.controlcentre.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	public static ScreenUtils instance;
	public static ScreenUtils getInstance() {
		if(instance == null)
			instance = new ScreenUtils();
		return instance;
	}
	/**
	 * Returns {width, height} from the current display metrics, which follow the present rotation.
	 */
	public int[] getScreenPixels(Context context) {
		int[] pixels = new int[2];
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		pixels[0] = dm.widthPixels;
		pixels[1] = dm.heightPixels;
		return pixels;
	}
	public int getScreenLongPixels(Context context) {
		int[] pixels = getScreenPixels(context);
		// For a 720 by 1280 display, the long side is 1280 and the short side 720 whichever way
		// the device is held.
		return pixels[0] < pixels[1]? pixels[1] : pixels[0];
	}
	public int getScreenShortPixels(Context context) {
		int[] pixels = getScreenPixels(context);
		return pixels[0] < pixels[1]? pixels[0] : pixels[1];
	}
}
