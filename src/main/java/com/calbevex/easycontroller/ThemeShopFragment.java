/*
 * Loads the theme catalogue into a pull-to-refresh grid by racing a background network query
 * against a 4-second timer that falls back to a cached copy. A progress view shows until one of
 * them yields a non-empty list. Both results pass through updateStatus, which sets each theme's
 * status from the installed package version and the purchase record. The adapter then shows a
 * button and price for each status. Button clicks come back to onClick, which opens the buy
 * screen, downloads the APK with an install intent for when it is done, or applies an installed
 * theme. Statuses are recomputed on every resume after the first.
 */
package com.calbevex.easycontroller;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calbevex.common.adapter.BaseAdapterImpl;
import com.calbevex.common.download.DownloadService;
import com.calbevex.common.download.utils.ApkUtils;
import com.calbevex.common.download.utils.NetworkUtils;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.controlcentre.utils.ImageLoaderFactory;

import java.util.List;

public class ThemeShopFragment extends BaseFragment implements View.OnClickListener {

	private PullToRefreshGridView gvThemes;
	private Adapter adapter;
	private List<Theme> themes;
	private View vProgress;
	private TextView tvProgress;

	/**
	 * Created with the fragment, so posted query results and the timer callback run on the same
	 * thread and read timeout and queryFinished one at a time.
	 */
	private Handler handler = new Handler();
	/**
	 * Set once the cache is shown. A later network result then only refreshes the cache and leaves
	 * the screen alone.
	 */
	private boolean timeout = false;
	/**
	 * Set only by a non-empty network result. An empty or failed result leaves it false, so the
	 * 4-second timer still tries the cache.
	 */
	private boolean queryFinished = false;
	/**
	 * onActivityCreated does the first load, so the first onResume skips the status refresh.
	 */
	private boolean isFirstResume = true;
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_theme_shop;
	}
	
	@Override
	protected void initUI() {
		gvThemes = (PullToRefreshGridView) contentView.findViewById(R.id.gv_themes);
		
		// 去掉上拉下拉效果
		ILoadingLayout loadingLayoutProxy = gvThemes.getLoadingLayoutProxy();
		loadingLayoutProxy.setLastUpdatedLabel("");
		loadingLayoutProxy.setLoadingDrawable(null);
		loadingLayoutProxy.setPullLabel("");
		loadingLayoutProxy.setRefreshingLabel("");
		loadingLayoutProxy.setReleaseLabel("");
		
		vProgress = contentView.findViewById(R.id.progress);
		tvProgress = (TextView) contentView.findViewById(R.id.tv_progress);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The grid stays hidden and the progress view shown until a non-empty list arrives from
		// either source.
		gvThemes.setVisibility(View.GONE);
		vProgress.setVisibility(View.VISIBLE);
		// 检测是否有网络
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// 查询
			query();
			// 4秒钟还未成功则从缓存中加载
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// 网络查询还没有返回，则从缓存中取出显示
					if (!queryFinished) {
						queryFromCache();
					}
				}
			}, 4000);
		} else {
			// When offline, only the cache is tried. If it is empty, the spinner is hidden and a
			// no-network message takes its place.
			boolean succ = queryFromCache();
			if (!succ) {
				tvProgress.setText(R.string.theme_shop_progress_network_not_available);
				contentView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 查询所有主题 */
	private void query() {
		new Thread() {
			public void run() {
				// Runs off the main thread, and the result is posted back through handler so the
				// views are touched only on handler's thread.
				final List<Theme> themes = ThemeLogic.getInstance(getApplicationContext()).queryThemes(
						getApplicationContext());
				handler.post(new Runnable() {
					@Override
					public void run() {
						onQueryFinished(themes);
					}
				});
			};
		}.start();
	}


	/** 从缓存中查询，并显示，显示成功则返回true，失败则返回false */
	private boolean queryFromCache() {
		List<Theme> themes = ThemeLogic.getInstance(getApplicationContext()).queryThemesFromCache(
				getApplicationContext());
		// A null or empty cache returns false and changes nothing, so the progress view stays as
		// it was.
		if (themes != null && themes.size() > 0) {
			// Setting timeout stops a network result that arrives later from swapping the adapter.
			timeout = true;
			updateStatus(themes);
			this.themes = themes;
			adapter = new Adapter(this.themes);
			gvThemes.setAdapter(adapter);
			gvThemes.setVisibility(View.VISIBLE);
			vProgress.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/** 查询结束后的显示 */
	private void onQueryFinished(List<Theme> themes) {
		if (themes != null && themes.size() > 0) {
			// Example: results at 2 s fill the grid and the 4 s timer then does nothing. Results
			// at 6 s, after the cache was shown, only update the cache. Either way the list is
			// saved for the next cache fallback.
			queryFinished = true;
			// 如果还没超时
			if (!timeout) {
				updateStatus(themes);
				this.themes = themes;
				adapter = new Adapter(this.themes);
				gvThemes.setAdapter(adapter);
				gvThemes.setVisibility(View.VISIBLE);
				vProgress.setVisibility(View.GONE);
			}
			// 保存到缓存中
			ThemeLogic.getInstance(getApplicationContext()).saveThemesCache(getApplicationContext(), themes);
		} else {
			// 如果还没超时
			if (!timeout) {
				// The failure text is shown only if the cache has not already filled the grid.
				tvProgress.setText(R.string.theme_shop_progress_fail);
				contentView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateStatus(List<Theme> themes) {
		// With no attached activity, the statuses are left unchanged.
		Activity activity = getActivity();
		if (activity != null) {
			Context context = activity;
			PackageManager packageManager = context.getPackageManager();
			for (Theme theme : themes) {

				// 包名
				String packageName = theme.packageName;

				// 更新主题的状态：1 未购买, 2 已购买, 3 已安装, 4 有新版本
				int status = Theme.STATUS_BUY;
				// Example: an installed versionCode of 3 against a theme versionCode of 5 gives
				// STATUS_UPDATE, and 5 or more gives STATUS_INSTALLED. A package that is not
				// installed gives STATUS_BOUGHT if ThemeLogic reports a purchase, otherwise
				// STATUS_BUY.
				PackageInfo packageInfo = null;
				try {
					packageInfo = packageManager.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// Nothing to do
				}
				if (packageInfo != null) {
					if (packageInfo.versionCode < theme.versionCode) {
						status = Theme.STATUS_UPDATE;
					} else {
						status = Theme.STATUS_INSTALLED;
					}
				} else {
					boolean isBought = ThemeLogic.getInstance(context).isPurchasedTheme(context, theme);
					if (isBought) {
						status = Theme.STATUS_BOUGHT;
					}
				}
				theme.status = status;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 第一次直接跳过
		if (isFirstResume) {
			isFirstResume = false;
		} else {
			// 重新更新主题的状态并刷新
			if (themes != null) {
				// Recomputing picks up installs and purchases made while the fragment was hidden,
				// e.g. after returning from the buy screen, and the adapter then redraws.
				updateStatus(themes);
				if (adapter != null) {
					adapter.setList(themes);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected String getFragmentTitle(Context context) {
		return context.getString(R.string.theme_shop_title);
	}

	public static String getFragmentTag() {
		return ThemeShopFragment.class.getName();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_download:
				// The adapter stored the row's Theme in the button tag, so the click acts on that
				// row's status as of the last updateStatus.
				final Theme theme = (Theme) v.getTag();
				// 根据主题的状态做不同的事情
				switch (theme.status) {
					case Theme.STATUS_BUY:
						
						// Unbought themes go through the buy screen, which checks coins before
						// downloading.
						Intent intent = new Intent(getApplicationContext(), ThemeBuyDownloadActivity.class);
						intent.putExtra("theme", theme);
						startActivity(intent);
						break;

					case Theme.STATUS_BOUGHT:
						// 检查网络是否可用
						if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									R.string.toast_error_network_not_available,
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// 开始下载
						// 回调事件
						String url = theme.apkUrl;
						String path = Config.getExternalStorageDir() + "/" + theme.packageName + ".apk";
						// The install intent for the downloaded file is wrapped as an activity
						// PendingIntent and handed to DownloadService, which decides when to start
						// it. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
						// PendingIntent.
						Intent onFinishedIntent = ApkUtils.createInstallIntent(getApplicationContext(), path);
						PendingIntent onFinishedPendingIntent = PendingIntent.getActivity(
								getApplicationContext(),
								2012812,
								onFinishedIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// 给个Toast提示
						Toast.makeText(getApplicationContext(),
								getString(R.string.toast_theme_download_begin, theme.getName()),
								Toast.LENGTH_SHORT).show();
						getApplicationContext().startService(
								DownloadService.buileIntent(
										getApplicationContext(),
										url,
										path,
										null,
										null,
										null,
										onFinishedPendingIntent,
										null));
						break;
						
					case Theme.STATUS_INSTALLED:
						// Applies an installed theme the same way the manage screen does: store
						// the package name, then broadcast the theme-changed action.
						ThemeLogic.getInstance(getApplicationContext()).setThemePackageName(getApplicationContext(), theme.packageName);
						// 发出广播通知主题改变
						getApplicationContext().sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.ACTION_THEME_CHANGED"));
						break;
						
					case Theme.STATUS_UPDATE:
						// 检查网络是否可用
						if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									R.string.toast_error_network_not_available,
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// 开始下载
						// 回调事件
						url = theme.apkUrl;
						// The same download as STATUS_BOUGHT, reusing its locals and targeting
						// that package's file path.
						path = Config.getExternalStorageDir() + "/" + theme.packageName + ".apk";
						onFinishedIntent = ApkUtils.createInstallIntent(getApplicationContext(), path);
						onFinishedPendingIntent = PendingIntent.getActivity(
								getApplicationContext(),
								2012812,
								onFinishedIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						// 给个Toast提示
						Toast.makeText(getApplicationContext(),
								getString(R.string.toast_theme_download_begin, theme.getName()),
								Toast.LENGTH_SHORT).show();
						getApplicationContext().startService(
								DownloadService.buileIntent(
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
				break;

			default:
				break;
		}
	}

	private class Adapter extends BaseAdapterImpl<Theme> {

		public Adapter(List<Theme> list) {
			super(list);
		}

		@Override
		public long getItemId(int position) {
			return R.layout.list_item_theme_shop;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			Theme theme = (Theme) getItem(position);

			// 查找控件
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

			// 显示名称
			tvName.setText(theme.getName());

			// Logo显示部分
			ImageLoaderFactory.getInstance(getApplicationContext()).displayImage(
					theme.coverUrl,
					ivIcon,
					ImageLoaderFactory.getDefaultDisplayImageOptions());

			// 下载按钮
			TextView btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
			// The tag carries the Theme to onClick, and every row shares the fragment as its
			// listener.
			btnDownload.setTag(theme);
			btnDownload.setOnClickListener(ThemeShopFragment.this);
			
			switch (theme.status) {
				case Theme.STATUS_BUY:
					btnDownload.setText(R.string.theme_shop_status_buy);
					// A gold price of 0 or less shows the free label instead of a number.
					if (theme.gold > 0) {
						tvPrice.setText(String.valueOf(theme.gold));
					} else {
						tvPrice.setText(context.getString(R.string.theme_free_now));
					}
					btnDownload.setBackgroundResource(R.drawable.selector_btn_round_holo_blue);
					break;

				// Every owned status shows the bought label in the price slot, and only the button
				// text differs.
				case Theme.STATUS_BOUGHT:
					tvPrice.setText(R.string.theme_shop_bought);
					btnDownload.setText(R.string.theme_shop_status_bought);
					btnDownload.setBackgroundResource(R.drawable.selector_btn_round_holo_blue);
					break;
					
				case Theme.STATUS_INSTALLED:
					tvPrice.setText(R.string.theme_shop_bought);
					btnDownload.setText(R.string.theme_shop_status_Installed);
					btnDownload.setBackgroundResource(R.drawable.selector_btn_round_holo_blue);
					break;
					
				case Theme.STATUS_UPDATE:
					tvPrice.setText(R.string.theme_shop_bought);
					btnDownload.setText(R.string.theme_shop_status_update);
					btnDownload.setBackgroundResource(R.drawable.selector_btn_round_holo_blue);
					break;
			}

			return convertView;
		}
	}
}
