/*
 * Binds a brightness SeekBar and an auto-brightness CheckBox in the expandable window to the
 * system brightness settings. The constructor seeds both widgets from Settings.System and disables
 * the bar while automatic mode is on. Ticking the box writes the mode, and releasing the bar saves
 * the value and starts ScreenBrightnessUpdateActivity. A ContentObserver re-syncs the box whenever
 * the mode setting changes elsewhere. All writes go through Settings.System and need permission to
 * write system settings.
 */
package com.calbevex.controlcentre.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.calbevex.controlcentre.ui.ExpandableWindowView;
import com.calbevex.easycontroller.ScreenBrightnessUpdateActivity;

import java.lang.reflect.Method;

// 屏幕亮度
public class ScreenBrightnessAction {
	private static final String TAG = "ScreenBrightnessAction";
	private ExpandableWindowView expandableWindowView;
	private SeekBar seekBar;
	private CheckBox cbAutoScreenBrightness;
	private Context context;
	/**
	 * Created on the constructing thread. Observer callbacks are delivered there, so the widget
	 * updates in onChange run on that thread.
	 */
	private Handler handler = new Handler();

	public ScreenBrightnessAction(ExpandableWindowView mExpandableWindowView,
			SeekBar mSeekBar, CheckBox mCbAutoScreenBrightness) {
		this.expandableWindowView = mExpandableWindowView;
		this.seekBar = mSeekBar;
		this.cbAutoScreenBrightness = mCbAutoScreenBrightness;
		context = mExpandableWindowView.getView().getContext();
		// The initial sync happens before the checkbox listener is attached, so setChecked here
		// does not write the setting back.
		boolean autoBrightnessEnable = isAutoBrightnessEnable(context);
		mCbAutoScreenBrightness.setChecked(autoBrightnessEnable);
		if (autoBrightnessEnable) {
			mSeekBar.setEnabled(false);
		}

		mCbAutoScreenBrightness
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setAutoBrightnessEnable(buttonView.getContext(),
								isChecked);
						seekBar.setEnabled(!isChecked);
					}
				});

		// 255 matches the 0–255 range of SCREEN_BRIGHTNESS, so progress is stored without scaling.
		mSeekBar.setMax(255);
		mSeekBar.setProgress(getScreenBrightness(context));
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Context context = expandableWindowView.getView().getContext();
				// Only the position at release is saved, because onProgressChanged does nothing.
				// The activity is started as a new task because this context need not be an
				// Activity.
				saveBrightness(context, seekBar.getProgress());
				Intent intent = new Intent(context, ScreenBrightnessUpdateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		Uri uri = Settings.System.getUriFor("screen_brightness_mode");
		// Descendant URIs are included. setChecked in the callback fires the checkbox listener
		// only when the value actually changes; the listener then writes the same mode back and
		// updates the bar.
		context.getContentResolver().registerContentObserver(uri, true,
				new ContentObserver(handler) {
					@Override
					public void onChange(boolean selfChange) {
						cbAutoScreenBrightness.setChecked(isAutoBrightnessEnable(context));
					}
				});
	
	}

	/**
	  	获得当前屏幕亮度
	 * 
	 */
	public int getScreenBrightness(Context context) {
		// Returns 0 when the setting is missing or cannot be read.
		int screenBrightness = 0;
		try {
			screenBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screenBrightness;
	}

	/**
	  	保存亮度
	 * 
	 * @param brightness
	 *            亮度值
	 */
	public void saveBrightness(Context context, int brightness) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness", brightness);
		// The observer argument names the change's originator, which is skipped. A fresh
		// unregistered instance excludes no one, so every registered observer of the brightness
		// URI is notified.
		resolver.notifyChange(uri, new ContentObserver(handler) {

			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
			}
		});

		// 通过反射调用 IPowerManager 设置背光亮度
		try {
			// Treats the first nested class of IPowerManager as its Stub, binds the "power"
			// service, and sets the backlight directly. If any of these members is absent, the
			// exception is swallowed and only the saved setting remains.
			Class<?> stubClass = Class.forName("android.os.IPowerManager").getDeclaredClasses()[0];
			Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			Object powerBinder = getService.invoke(null, "power");
			Object powerManager = asInterface.invoke(null, powerBinder);
			stubClass.getMethod("setBacklightBrightness", int.class).invoke(powerManager, brightness);
		} catch (Exception e) {
		}
	}

	/**
	  	当前屏幕模式: 是否为自动模式
	 * 
	 */
	public boolean isAutoBrightnessEnable(Context context) {
		// A missing mode setting counts as manual.
		boolean automicBrightness = false;
		try {
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				automicBrightness = true;
			} else {
				automicBrightness = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	  	切换 是否 自动屏幕亮度模式
	 * 
	 * @param isAutoBrightnessEnable
	 */
	public void setAutoBrightnessEnable(Context context,
			boolean isAutoBrightnessEnable) {
		// Only the mode is written. Switching to manual keeps whatever brightness value is already
		// stored.
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				isAutoBrightnessEnable ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
						: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
}
