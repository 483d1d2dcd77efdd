/*
 * Manages control-centre themes, where a theme is either this app itself or another installed
 * package whose resources replace the built-in ones. init reads the selected package name from
 * preferences and keeps a Context and Resources for that package. The getters and static setters
 * resolve resources by name from that package, falling back to this app's resource of the same
 * name. Other methods list themes from the theme service or a serialized cache file, list
 * installed theme packages and record purchases in a separate preferences file. After
 * setThemePackageName, reinit must be called so that the shared instance loads the new package.
 */
package com.calbevex.controlcentre.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.PackageUtils;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.controlcentre.utils.SyncHttpClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLogic {

	/**
	 * Purchase flags live in this file, not in the default preferences that hold the current
	 * theme.
	 */
	private static final String SHARED_PREFERENCES_THEME = "theme";

	private static ThemeLogic instance;

	/**
	 * These three always describe the same package and are set together by init.
	 */
	private String themePackageName;
	private Context themeContext;
	private Resources resources;

	/**
	 * Creates the instance once; later calls keep the theme loaded at that time, even if the
	 * stored theme has changed since.
	 */
	public static ThemeLogic getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeLogic(context);
		}
		return instance;
	}

	public static void reinit(Context context) {
		instance = new ThemeLogic(context);
	}

	public ThemeLogic(Context context) {
		init(context);
	}

	public void init(Context context) {
		String packageName = getThemePackageName(context);
		// No stored value, or this app's own package name, means the built-in theme, which is read
		// from the caller's own resources.
		if (StringUtils.isNull(packageName) || packageName.equals(context.getPackageName())) {
			themeContext = context;
			resources = context.getResources();
			themePackageName = context.getPackageName();
			return;
		}
		if (!StringUtils.isNull(packageName)) {
			Context c;
			try {
				// CONTEXT_IGNORE_SECURITY lets this app load the other package's resources; a
				// package that has since been uninstalled throws NameNotFoundException and falls
				// back to the built-in theme.
				c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				themeContext = c;
				resources = c.getResources();
				themePackageName = packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				themeContext = context;
				resources = context.getResources();
				themePackageName = context.getPackageName();
			}
		}
	}

	/**
	 * Blocking call that returns null on an empty reply, a status other than 200 or malformed
	 * JSON, and otherwise a list whose themes all carry status -1.
	 */
	public List<Theme> queryThemes(Context context) {
		List<Theme> themes = null;

		SyncHttpClient syncHttpClient = new SyncHttpClient();
		RequestParams requestParams = new RequestParams();
		String channel = getThemeChannel(context);
		requestParams.put("channel", channel);
		// With channel gp, for example, this requests BASE_URL/data/easycontroller/querythemes
		// with channel=gp as its parameter.
		String json = syncHttpClient.get(DataInterfaceManager.BASE_URL + "/" + "data/easycontroller" + "/" + "querythemes", requestParams);

		if (json != null && !json.trim().equals("") && !json.trim().equals("null")) {
			try {
				JSONObject callbackJsonObject = new JSONObject(json);
				int status = callbackJsonObject.getInt("status");
				if (status == 200) {
					themes = new ArrayList<Theme>();
					JSONArray jsonArray = callbackJsonObject.getJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int id = jsonObject.getInt("id");
							String packageName = jsonObject.getString("package_name");
							String cName = jsonObject.getString("cname");
							String eName = jsonObject.getString("ename");
							int versionCode = jsonObject.getInt("version_code");
							int weight = jsonObject.getInt("weight");
							int gold = jsonObject.getInt("coin");
							int discount = jsonObject.getInt("discount");
							int flag = jsonObject.getInt("flag");
							String apkUrl = jsonObject.getString("apk_url");
							String iconUrl = jsonObject.getString("icon_url");
							String coverUrl = jsonObject.getString("cover_url");
							Theme theme = new Theme(id, packageName, versionCode, cName, eName, iconUrl, coverUrl, apkUrl, weight, gold, discount,
									flag, -1);
							themes.add(theme);
						}
						return themes;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A part of the list is no list: report the query as failed.
				themes = null;
			}
		}
		return themes;
	}

	public List<Theme> queryThemesFromCache(Context context) {
		List<Theme> themes = null;
		// The cache is themes.obj inside the app-private themes directory, the same path that
		// saveThemesCache writes.
		String themesCachePath = context.getDir("themes", Context.MODE_PRIVATE).getAbsolutePath() + "/themes.obj";
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(themesCachePath);
			ois = new ObjectInputStream(fis);
			Object obj = ois.readObject();
			// Any failure, including a missing file on first run, leaves themes null, so null
			// means there is no usable cache.
			themes = (List<Theme>) obj;
			fis.close();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return themes;
	}

	public void saveThemesCache(Context context, List<Theme> themeBeans) {
		String themeBeansCachePath;
		FileOutputStream fos;
		try {
			themeBeansCachePath = context.getDir("themes", Context.MODE_PRIVATE).getAbsolutePath() + "/themes.obj";
			fos = new FileOutputStream(themeBeansCachePath);
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(fos);
			// The whole list is written with Java serialization, which is why Theme implements
			// Serializable; each save replaces the previous file.
			oos.writeObject(themeBeans);
			oos.flush();
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public List<PackageInfo> queryInstalledThemes(Context context) {
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();

		try {
			// This app is listed first as the built-in theme; if its own lookup fails, only that
			// entry is dropped.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageInfos.add(packageInfo);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		List<PackageInfo> installedPackageInfos = PackageUtils.getInstalledPackages(context);
		for (PackageInfo packageInfo : installedPackageInfos) {
			// Any installed package whose name contains this string counts as a theme, in the
			// order PackageUtils returns them.
			if (packageInfo.packageName.contains("com.calbevex.controlcenter.theme")) {
				packageInfos.add(packageInfo);
			}
		}
		return packageInfos;
	}

	public void setThemePackageName(Context context, String packageName) {
		Config.getDefaultSharedPreferences(context).edit().putString("current_theme", packageName).commit();
	}

	public String getThemePackageName(Context context) {
		System.out.println("package name="+Config.getDefaultSharedPreferences(context).getString("current_theme", context.getPackageName()));
		// Defaults to this app's package, so with nothing stored init picks the built-in theme.
		return Config.getDefaultSharedPreferences(context).getString("current_theme", context.getPackageName());
	}

	/**
	 * Takes the channel from the THEME_CHANNEL meta-data in this app's manifest; a missing bundle,
	 * an empty value or a failed lookup all give gp.
	 */
	private String getThemeChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getApplicationInfo().packageName,
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				String channel_meta = bundle.getString("THEME_CHANNEL");
				if (!StringUtils.isNull(channel_meta)) {
					return channel_meta;
				} else {
					return "gp";
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "gp";
	}

	public void savePurchasedTheme(Context context, Theme theme) {
		// Keyed by the theme's package name, so two Theme objects with the same package share one
		// flag.
		context.getSharedPreferences(SHARED_PREFERENCES_THEME, Context.MODE_MULTI_PROCESS).edit().putBoolean(theme.packageName, true).commit();
	}

	public boolean isPurchasedTheme(Context context, Theme theme) {
		return context.getSharedPreferences(SHARED_PREFERENCES_THEME, Context.MODE_MULTI_PROCESS).getBoolean(theme.packageName, false);
	}

	public Drawable getThemeDrawable(Context context, String name) {
		Drawable drawable;
		try {
			// getIdentifier returns 0 when the theme lacks the name, and getDrawable(0) then
			// throws, which sends the lookup to this app's resource of the same name; if that is
			// missing too, the exception reaches the caller.
			drawable = resources.getDrawable(resources.getIdentifier(name, "drawable", themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			drawable = res.getDrawable(res.getIdentifier(name, "drawable", context.getPackageName()));
		}
		return drawable;
	}

	public ColorStateList getColorStateList(Context context, String name) {
		ColorStateList colorStateList;
		try {
			// Uses the same fallback as getThemeDrawable, for color state lists.
			colorStateList = resources.getColorStateList(resources.getIdentifier(name, "color", themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			colorStateList = res.getColorStateList(res.getIdentifier(name, "color", context.getPackageName()));
		}
		return colorStateList;
	}

	public int getColor(Context context, String name) {
		int color;
		try {
			// Falls back the same way; the result is a packed ARGB int ready for setTextColor.
			color = resources.getColor(resources.getIdentifier(name, "color", themePackageName));
		} catch (Exception e) {
			Resources res = context.getResources();
			color = res.getColor(res.getIdentifier(name, "color", context.getPackageName()));
		}
		return color;
	}

	/**
	 * These helpers go through the shared instance, so they show the theme loaded at its last
	 * init.
	 */
	public static void setTextColor(Context context, TextView tv, String name) {
		tv.setTextColor(ThemeLogic.getInstance(context).getColor(context, name));
	}

	public static void setBackgroundDrawable(Context context, View view, String name) {
		view.setBackgroundDrawable(ThemeLogic.getInstance(context).getThemeDrawable(context, name));
	}

	public static void setImageDrawable(Context context, ImageView iv, String name) {
		iv.setImageDrawable(ThemeLogic.getInstance(context).getThemeDrawable(context, name));
	}
}
