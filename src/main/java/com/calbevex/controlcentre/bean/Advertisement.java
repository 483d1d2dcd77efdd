/*
 * Holds one advertised app: an action code, its package name, titles and descriptions in Chinese
 * and English, and URLs for its icon, banner and APK. getTitle and getDesc pick the language from
 * the default locale on every call, so a locale change takes effect without rebuilding the object.
 */
package com.calbevex.controlcentre.bean;

import java.util.Locale;

public class Advertisement {

	private int action;
	private String adPackageName;
	private String cnTitle;
	private String cnDesc;
	private String enTitle;
	private String enDesc;
	private String iconUrl;
	private String bannerUrl;
	private String apkUrl;

	public Advertisement(int id, int type, int action, String adPackageName, String cnTitle, String cnDesc, String enTitle,
			String enDesc, String iconUrl, String bannerUrl, String apkUrl, String data1, String data2, String data3, String data4) {
		this.action = action;
		this.adPackageName = adPackageName;
		this.cnTitle = cnTitle;
		this.cnDesc = cnDesc;
		this.enTitle = enTitle;
		this.enDesc = enDesc;
		this.iconUrl = iconUrl;
		this.bannerUrl = bannerUrl;
		this.apkUrl = apkUrl;
	}

	/**
	 * The Chinese title on a Chinese locale, the English one otherwise, as Theme.getName does.
	 */
	public String getTitle() {
		return isChinese() ? cnTitle : enTitle;
	}

	public String getDesc() {
		return isChinese() ? cnDesc : enDesc;
	}

	private boolean isChinese() {
		// Only the language code counts, so both zh_CN and zh_TW read as Chinese; every other
		// language gets the English text.
		return Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
	}

	public int getAction() {
		return action;
	}

	public String getAdPackageName() {
		return adPackageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
