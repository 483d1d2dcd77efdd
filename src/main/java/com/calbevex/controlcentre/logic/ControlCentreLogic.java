/*
 * Reads and writes the control centre's user settings, which are kept in the app's default shared
 * preferences: whether it is on, which screen edge it opens from and which music player it drives.
 * Each setter commits synchronously, so a getter called right after sees the new value.
 */
package com.calbevex.controlcentre.logic;

import android.content.Context;

import com.calbevex.controlcentre.utils.Config;

public class ControlCentreLogic {

	private static ControlCentreLogic instance;

	public static final int MP_INTERNAL = 1;
	public static final int MP_THIRD_PART = 2;

	public static final int LOCATION_LEFT = 1;
	public static final int LOCATION_RIGHT = 2;
	public static final int LOCATION_BOTTOM = 3;

	/**
	 * Builds a new object on every call; the class has no instance fields, so any instance reads
	 * the same preferences.
	 */
	public static ControlCentreLogic getInstance() {
		instance = new ControlCentreLogic();
		return instance;
	}

	public int getMusicPlayer(Context context) {
		return Config.getDefaultSharedPreferences(context).getInt("music_player", MP_INTERNAL);
	}

	public void setMusicPlayer(Context context, int music_player) {
		Config.getDefaultSharedPreferences(context).edit().putInt("music_player", music_player).commit();
	}

	public String getMusicPlayerPackageName(Context context) {
		// Returns an empty string until a package name has been stored.
		return Config.getDefaultSharedPreferences(context).getString("music_player_package_name", "");
	}

	public void setMusicPlayerPackageName(Context context, String packageName) {
		Config.getDefaultSharedPreferences(context).edit().putString("music_player_package_name", packageName).commit();;
	}

	public boolean isControlCentreEnabled(Context context) {
		boolean enabled = Config.getDefaultSharedPreferences(context).getBoolean("control_centre_enabled", true);
		return enabled;
	}

	public void setControlCentreEnabled(Context context, boolean enabled) {
		Config.getDefaultSharedPreferences(context).edit().putBoolean("control_centre_enabled", enabled).commit();
	}

	public void setLocation(Context context, int location) {
		Config.getDefaultSharedPreferences(context).edit().putInt("location", location).commit();
	}

	public int getLocation(Context context) {
		// Defaults to LOCATION_BOTTOM until a location has been stored.
		return  Config.getDefaultSharedPreferences(context).getInt("location", LOCATION_BOTTOM);
	}

}
