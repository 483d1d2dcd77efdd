/*
 * Holds one downloadable theme as the theme service lists it, along with its local status. It is
 * Serializable so that a whole list can be written to the theme cache file and read back. getName
 * picks the Chinese or the English name from the device language.
 */
package com.calbevex.controlcentre.bean;

import java.io.Serializable;
import java.util.Locale;

public class Theme implements Serializable {

	public static final int STATUS_BUY = 1;
	public static final int STATUS_BOUGHT = 2;
	public static final int STATUS_INSTALLED = 3;
	public static final int STATUS_UPDATE = 4;

	public int id;
	public String packageName;
	public String eName;
	public String cName;
	public int versionCode;
	public String iconUrl;
	public String coverUrl;
	public String apkUrl;
	public int weight;
	public int gold;
	public int discount;
	public int flag;
	/**
	 * Theme queries fill this with -1, which matches none of the STATUS_ constants above.
	 */
	public int status;

	public Theme(int id, String packageName, int versionCode, String cName, String eName, String iconUrl, String coverUrl, String apkUrl,
			int weight, int gold, int discount, int flag, int status) {
		this.id = id;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.cName = cName;
		this.eName = eName;
		this.iconUrl = iconUrl;
		this.coverUrl = coverUrl;
		this.apkUrl = apkUrl;
		this.weight = weight;
		this.gold = gold;
		this.discount = discount;
		this.flag = flag;
		this.status = status;
	}

	public String getName() {
		String name;
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			name = cName;
		} else {
			name = eName;
		}
		return name;
	}

}
