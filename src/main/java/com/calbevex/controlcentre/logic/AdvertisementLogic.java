/*
 * Fetches promoted apps from the data service, picks one that is not installed on the device and
 * shows it in an exit dialog. load runs queryAdvertisements on a worker thread; that method sends
 * the request through DataInterfaceManager and turns the JSON reply into Advertisement objects.
 * The chosen advertisement is kept in a field on the shared instance. A screen later reads it with
 * getAdvertisement and passes it to buildDialog, whose download button opens the store page or the
 * APK link. Until load has found one, getAdvertisement returns null.
 */
package com.calbevex.controlcentre.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.controlcentre.bean.Advertisement;
import com.calbevex.controlcentre.ui.DialogPlus;
import com.calbevex.controlcentre.utils.ImageLoaderFactory;
import com.calbevex.easycontroller.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementLogic {

	public static AdvertisementLogic instance;

	private Advertisement advertisement;

	/**
	 * Creates the shared instance on the first call; the chosen advertisement lives on it, so load
	 * and getAdvertisement must go through the same instance.
	 */
	public static AdvertisementLogic getInstance() {
		if (instance == null) {
			instance = new AdvertisementLogic();
		}
		return instance;
	}

	/**
	 * Blocking network call that returns the parsed list, or null when the request fails, the body
	 * is blank or the text null, the status is not 200, the data array is empty or any entry lacks
	 * a field; it never returns an empty list.
	 */
	public List<Advertisement> queryAdvertisements(Context context, int length) {
		String json = null;
		String channel = "gm";
		try {
			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("channel", channel));
			params.add(new BasicNameValuePair("package_name", context.getPackageName()));
			params.add(new BasicNameValuePair("length", String.valueOf(length)));
			params.add(new BasicNameValuePair("type", String.valueOf(1)));
			// I/O and protocol errors only leave json null, so they end in the null return below
			// instead of propagating.
			json = DataInterfaceManager.getInstance(context).request("data/queryad", params);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (json != null && !json.trim().equals("") && !json.trim().equals("null")) {
			try {
				JSONObject callbackJsonObject = new JSONObject(json);
				int status = callbackJsonObject.getInt("status");
				if (status == 200) {
					JSONArray jsonArray = callbackJsonObject.getJSONArray("data");
					List<Advertisement> list = new ArrayList<Advertisement>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int id = jsonObject.getInt("id");
							String adPackageName = jsonObject.getString("ad_package_name");
							int type = jsonObject.getInt("type");
							int action = jsonObject.getInt("action");
							String enTitle = jsonObject.getString("en_title");
							String enDesc = jsonObject.getString("en_desc");
							String cnTitle = jsonObject.getString("cn_title");
							String cnDesc = jsonObject.getString("cn_desc");
							String apkUrl = jsonObject.getString("apk_url");
							String iconUrl = jsonObject.getString("icon_url");
							String bannerUrl = jsonObject.getString("banner_url");
							String data1 = jsonObject.getString("data1");
							String data2 = jsonObject.getString("data2");
							String data3 = jsonObject.getString("data3");
							String data4 = jsonObject.getString("data4");
							Advertisement advertisement = new Advertisement(id, type, action, adPackageName, cnTitle, cnDesc, enTitle, enDesc,
									iconUrl, bannerUrl, apkUrl, data1, data2, data3, data4);
							list.add(advertisement);
						}
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void load(final Context context) {
		new Thread() {

			@Override
			public void run() {
				// Asks for three advertisements; a network or parse failure gives null and leaves
				// any earlier choice in place.
				List<Advertisement> advertisements = queryAdvertisements(context, 3);
				if (advertisements == null || advertisements.isEmpty()) {
					return;
				}

				// Keep the first advertised app that is not installed yet
				Collections.shuffle(advertisements);
				PackageManager packageManager = context.getPackageManager();
				for (Advertisement advertisement : advertisements) {
					try {
						// getPackageInfo throws NameNotFoundException for a package that is not
						// installed, so the catch branch is the usual way an advertisement is
						// chosen; if every one is installed, the loop ends with nothing changed.
						PackageInfo packageInfo = packageManager.getPackageInfo(advertisement.getAdPackageName(), 0);
						if (packageInfo == null) {
							AdvertisementLogic.this.setAdvertisement(advertisement);
							return;
						}
					} catch (PackageManager.NameNotFoundException e) {
						AdvertisementLogic.this.setAdvertisement(advertisement);
						return;
					}
				}
			}

		}.start();
	}

	/**
	 * Builds the dialog but does not show it; onClickListener handles the exit button only, while
	 * the download button is wired here and leaves the dialog open.
	 */
	public DialogPlus buildDialog(final Activity activity, final Advertisement advertisement, DialogInterface.OnClickListener onClickListener) {
		DialogPlus.Builder builder = new DialogPlus.Builder(activity);

		builder.setTitle(R.string.dialog_exit_ad_title);
		builder.setPositiveButton(activity.getString(R.string.dialog_exit_ad_exit), onClickListener);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exit_ad, null);

		ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
		// Banner and icon are loaded from their URLs by the shared image loader with its default
		// options.
		ImageLoaderFactory.getInstance(activity).displayImage(advertisement.getBannerUrl(), ivBanner,
				ImageLoaderFactory.getDefaultDisplayImageOptions());

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		ImageLoaderFactory.getInstance(activity).displayImage(advertisement.getIconUrl(), ivIcon, ImageLoaderFactory.getDefaultDisplayImageOptions());

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(advertisement.getTitle());

		TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		tvDesc.setText(advertisement.getDesc());

		view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Action 1 opens the store page for the advertised package, action 2 opens the APK
				// URL in whatever app handles it, and any other value makes the button do nothing.
				switch (advertisement.getAction()) {
				case 1:
					try {
						if ("gm".equalsIgnoreCase("gm")) {
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setData(Uri.parse("market://details?id=" + advertisement.getAdPackageName()));
							// Pinning the intent to the Play Store package makes startActivity
							// throw when that app is absent, and the catch turns this into a
							// toast.
							intent1.setPackage("com.android.vending");
							activity.startActivity(intent1);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=" + advertisement.getAdPackageName()));
							activity.startActivity(intent);
						}
					} catch (Exception e) {
						Toast.makeText(activity, R.string.dialog_exit_ad_error_no_market_client, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					String url = advertisement.getApkUrl();
					// A missing or empty URL leaves the click without effect instead of building
					// an intent with no data.
					if (url == null || url.equals("")) {
						break;
					}
					Uri uri = Uri.parse(url);
					Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(httpIntent);
					break;
				default:
					break;
				}
			}
		});

		builder.setContentView(view);
		DialogPlus dialog = builder.create();
		return dialog;
	}

	public Advertisement getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(Advertisement advertisement) {
		this.advertisement = advertisement;
	}

}
