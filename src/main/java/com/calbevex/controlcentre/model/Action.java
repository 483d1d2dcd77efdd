/*
 * Base type for the buttons of a control panel. Each subclass wraps an ImageView, defines what a
 * tap and a long tap do, and names the themed drawable to show. The constructor sets the icon
 * through getDrawable, which looks the name up in ThemeLogic and caches the result. execute and
 * executeLongClick return one of the outcome codes CLOSE_CONTROL_PANEL, NOTHING or ABANDON.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ThemeLogic;

public abstract class Action {
	/**
	 * Outcome codes returned by execute and executeLongClick.
	 */
	public static final int CLOSE_CONTROL_PANEL = 1;
	public static final int NOTHING = -1;
	public static final int ABANDON = -2;
	
	/**
	 * Button type codes. Airplane mode uses 0, and the twelve app shortcut slots use 100 to 111;
	 * AppShortcutAction puts the slot number into its preference keys.
	 */
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE_NETWORK = 2;
	public static final int TYPE_BLUETOOTH = 3;
	public static final int TYPE_GPS = 4;
	public static final int TYPE_SCREEN_TIMEOUT = 5;
	public static final int TYPE_AUTO_ROTATION = 6;
	public static final int TYPE_RINGER_MODE = 7;
	public static final int TYPE_AUTO_SYNC = 8;
	public static final int TYPE_MEMORY_CLEAN = 9;
	public static final int TYPE_SCREEN_BRIGHTNESS = 10;
	public static final int TYPE_FLASHLIGHT = 11;
	public static final int TYPE_MAP = 12;
	public static final int TYPE_CALCULATOR = 13;
	public static final int TYPE_CAMERA = 14;
	public static final int TYPE_PLAYER_PLAY_PAUSE = 15;
	public static final int TYPE_SYSTEM_PLAYER_PLAY_PAUSE = 16;
	public static final int TYPE_AIR_PLANE_MODE = 0;
	public static final int TYPE_APP_SHORTCUT_1 = 100;
	public static final int TYPE_APP_SHORTCUT_2 = 101;
	public static final int TYPE_APP_SHORTCUT_3 = 102;
	public static final int TYPE_APP_SHORTCUT_4 = 103;
	public static final int TYPE_APP_SHORTCUT_5 = 104;
	public static final int TYPE_APP_SHORTCUT_6 = 105;
	public static final int TYPE_APP_SHORTCUT_7 = 106;
	public static final int TYPE_APP_SHORTCUT_8 = 107;
	public static final int TYPE_APP_SHORTCUT_9 = 108;
	public static final int TYPE_APP_SHORTCUT_10 = 109;
	public static final int TYPE_APP_SHORTCUT_11 = 110;
	public static final int TYPE_APP_SHORTCUT_12 = 111;
	
	/**
	 * Only some subclasses assign this. AppShortcutAction declares its own private type field,
	 * which hides this one.
	 */
	int type;
	
	int drawableId;
	Drawable drawable;
	ImageView view;

	/**
	 * Calls the overridable getDrawable before any subclass constructor body has run, so subclass
	 * fields still hold their defaults at this point.
	 */
	public Action(ImageView view) {
		this.view = view;
		this.view.setImageDrawable(getDrawable(view.getContext()));
	}
	
	public boolean isLongClickAvailable() {
		return false;
	}
	
	public int executeLongClick(Context context) {
		return ABANDON;
	}
	
	public abstract int execute(Context context);
	
	@Deprecated
	public abstract int getDrawableId(Context context);
	
	public abstract String getDrawableName(Context context);
	
	/**
	 * Loads the themed drawable on first use and caches it. If the theme lookup returns null, the
	 * lookup runs again on the next call.
	 */
	public Drawable getDrawable(Context context) {
		if (drawable == null) {
			drawable = ThemeLogic.getInstance(context)
					.getThemeDrawable(context, getDrawableName(context));
		}
		return drawable;
	}
	
	/**
	 * Replaces the cached drawable without updating the view.
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		
	}
}
