/*
 * Handles the theme purchase broadcast. The intent carries a Serializable Theme under "theme". The
 * receiver shows a toast, spends the theme's gold through OfferLogic, records the purchase and
 * installs the APK expected at the external storage directory under the theme's package name.
 * Other actions and a missing theme are ignored.
 */
package com.calbevex.easycontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.calbevex.common.download.utils.ApkUtils;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.logic.offer.OfferLogic;
import com.calbevex.controlcentre.utils.Config;

public class ThemeBroadcastReceiver extends BroadcastReceiver {
	
	//发送广播来实现theme购买成功的
	public static final String ACTION_THEME_PURCHASE_SUCCESS = "com.calbevex.controlcentre.ACTION_THEME_PURCHASE_SUCCESS";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (ACTION_THEME_PURCHASE_SUCCESS.equals(action)) {
			
			Theme theme = (Theme) intent.getSerializableExtra("theme");
			if (theme != null) {
				Toast.makeText(context, context.getString(R.string.toast_theme_download_success, theme.getName()), Toast.LENGTH_LONG).show();
				
				// A new Handler is passed because the receiver keeps none of its own. The spend is
				// started before the purchase is saved and the install begins.
				OfferLogic.getInstance(context).spendPoints(theme.gold, context, new Handler());
				ThemeLogic.getInstance(context).savePurchasedTheme(context, theme);
				//安装theme
				String apkFilepath = Config.getExternalStorageDir() + "/" + theme.packageName + ".apk";
				ApkUtils.installApk(context, apkFilepath);
			}
		}
		
	}

}
