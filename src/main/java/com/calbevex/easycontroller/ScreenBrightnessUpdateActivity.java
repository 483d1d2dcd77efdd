/*
 * Reads the system brightness once in onCreate and finishes in the same call, so it never waits
 * for input.
 */
package com.calbevex.easycontroller;

import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Applies the brightness saved in the system settings to the screen, then closes.
 */
public class ScreenBrightnessUpdateActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Scales the 0–255 setting to the window's 0–1 fraction: 51 gives 0.2, and an unset value
		// defaults to 255, which gives 1.0.
		lp.screenBrightness = brightness / 255f;
		getWindow().setAttributes(lp);
		finish();
	}
}
