/*
 * Hands an APK file to the system package installer, either as an intent the caller starts or by
 * starting it directly from the given context.
 */
package com.calbevex.common.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkUtils {
	/**
	 * The package installer's intent for the APK file at filePath, as a new task.
	 */
	public static Intent createInstallIntent(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a service or application context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installApk(Context context, String filePath) {
		context.startActivity(createInstallIntent(context, filePath));
	}
}
