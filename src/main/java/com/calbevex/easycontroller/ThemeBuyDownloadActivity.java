/*
 * Shows one theme passed in the launch intent under "theme", fetches the user's coin balance on
 * every resume, and starts a download of the theme's APK when buying is allowed. The balance
 * arrives on the handler, which stores it in points. The buy click reads points to decide whether
 * to go ahead. The download carries a broadcast PendingIntent holding the theme, and the receiver
 * registered in onCreate catches that broadcast to mark this theme as bought and disable the buy
 * button.
 */
package com.calbevex.easycontroller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.utils.NetworkUtils;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.controlcentre.logic.offer.OfferLogic;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.ImageLoaderFactory;

public class ThemeBuyDownloadActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvMyCoins;
	private Theme theme;

	// -1: 正在加载, -2: 加载失败
	private int points;
	/**
	 * Receives OfferLogic results on the main thread. Besides onResume, which resets points to -1,
	 * it is the only code that writes points.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OfferLogic.IOfferLogic.GET_POINTS_SUCCESS:
					// The value is read as a Number, so any boxed numeric type under "points"
					// works. The text turns green when the balance covers the price, e.g. 120
					// coins for a 100-gold theme, and red otherwise, e.g. 80.
					int pointsInt = ((Number) msg.getData().get("points")).intValue();

					points = pointsInt;
					tvMyCoins.setText(getString(R.string.theme_buy_my_coin, String.valueOf(pointsInt)));
					if (pointsInt >= theme.gold) {
						tvMyCoins.setTextColor(getResources().getColor(R.color.activity_theme_my_coin_green));
					} else {
						tvMyCoins.setTextColor(getResources().getColor(R.color.activity_theme_my_coin_red));
					}
					break;
					
				case OfferLogic.IOfferLogic.GET_POINTS_FAILURE:
					// -2 marks a failed fetch, so the buy click shows the load-failure toast
					// instead of the not-enough-coins one.
					points = -2;
					tvMyCoins.setText(getString(R.string.theme_buy_my_coin, getString(R.string.theme_buy_my_coin_fail)));
					tvMyCoins.setTextColor(getResources().getColor(R.color.activity_theme_my_coin_red));
					break;
					
				default:
					break;
			}
		};
	};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			
			String action = intent.getAction();
			// Several downloads can send this action, so only a broadcast whose theme has the same
			// package name as the shown theme updates the screen.
			if ("com.calbevex.controlcentre.ACTION_THEME_PURCHASE_SUCCESS".equals(action)) {
				
				Theme theme = (Theme) intent.getSerializableExtra("theme");
				if (theme != null && theme.packageName.equals(ThemeBuyDownloadActivity.this.theme.packageName)) {
					tvPrice.setText(R.string.theme_shop_bought);
					findViewById(R.id.btn_buy).setEnabled(false);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_theme_buy_download);
		
		{
			// Paired with unregisterReceiver in onDestroy, so the receiver can catch a finished
			// download for as long as this activity exists.
			IntentFilter filter = new IntentFilter("com.calbevex.controlcentre.ACTION_THEME_PURCHASE_SUCCESS");
			registerReceiver(broadcastReceiver, filter);
		}
		
		initUI();
		
		// The launch intent must carry a Theme, since the cover, name and price below all read
		// from it.
		theme = (Theme) getIntent().getSerializableExtra("theme");
		
		// 加载图片
		ImageLoaderFactory.getInstance(getApplicationContext()).displayImage(
				theme.coverUrl,
				ivIcon,
				ImageLoaderFactory.getDefaultDisplayImageOptions());
		
		tvName.setText(theme.getName());
		tvPrice.setText(String.valueOf(theme.gold));
	}
	
	/** 初始化界面 */
	private void initUI() {
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvMyCoins = (TextView) findViewById(R.id.tv_my_coin);
		
		findViewById(R.id.btn_buy).setOnClickListener(this);
		findViewById(R.id.btn_offer).setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resetting to -1 before each fetch makes a buy click during the refetch show the loading
		// toast, and a balance that changed while the screen was hidden is fetched again.
		points = -1;
		tvMyCoins.setText(getString(R.string.theme_buy_my_coin, getString(R.string.theme_buy_my_coin_loading)));
		tvMyCoins.setTextColor(getResources().getColor(R.color.black));
		OfferLogic.getInstance(getApplicationContext()).getPoints(getApplicationContext(), handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 拿积分
			case R.id.btn_offer:
				OfferLogic.getInstance(getApplicationContext()).showOffer(getApplicationContext(), handler);
				break;
				
			// 购买
			case R.id.btn_buy:
				// 检查网络是否可用
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							R.string.toast_error_network_not_available,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Coin checks apply only to priced themes, so with gold of 0 the download starts
				// at once. Each failed check breaks out of onClick without downloading.
				if (theme.gold > 0) {
					if (points == -1) {
						Toast.makeText(getApplicationContext(),
								R.string.toast_error_coins_loading,
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (points == -2) {
						Toast.makeText(getApplicationContext(),
								R.string.toast_error_coins_loading_fail,
								Toast.LENGTH_SHORT).show();
						break;
					}
					if (points < theme.gold) {
						Toast.makeText(getApplicationContext(),
								R.string.toast_error_coins_not_enough,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				// 开始下载
				Intent onFinishedIntent = new Intent("com.calbevex.controlcentre.ACTION_THEME_PURCHASE_SUCCESS");
				onFinishedIntent.putExtra("theme", theme);
				// DownloadService is given this broadcast PendingIntent to fire.
				// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
				// with this theme.
				PendingIntent onFinishedPendingIntent = PendingIntent.getBroadcast(
						getApplicationContext(),
						2012812,
						onFinishedIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Toast.makeText(getApplicationContext(),
						getString(R.string.toast_theme_download_begin, theme.getName()),
						Toast.LENGTH_SHORT).show();
				String url = theme.apkUrl;
				// The APK is saved as <external storage dir>/<packageName>.apk, so the same theme
				// always targets the same file.
				String path = Config.getExternalStorageDir() + "/" + theme.packageName + ".apk";
				startService(DownloadService.buileIntent(
						getApplicationContext(),
						url,
						path,
						null,
						null,
						null,
						onFinishedPendingIntent,
						null));
				break;
			default:
				break;
		}
	}
}
