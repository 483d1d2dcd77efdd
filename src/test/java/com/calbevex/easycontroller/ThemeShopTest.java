/*
 * Tests the theme shop grid, the buy screen and the download that follows. openShop builds
 * MainActivity, waits for the grid's adapter and clears recorded activity starts, so buyScreen
 * reads the start made by a row's button. findDownload picks the DownloadService start out of the
 * recorded services, and the test builds that service itself. Installed package versions, network
 * state and Tapjoy points are set before the shop or buy screen is built, so they shape what it
 * shows.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.*;
import static com.calbevex.easycontroller.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.calbevex.common.download.DownloadService;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.utils.Config;
import com.calbevex.stubs.DataServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tapjoy.TapjoyConnect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeShopTest {
	@BeforeClass public static void server() { DataServer.start(); }

	private final Application app = RuntimeEnvironment.getApplication();


	/** Starts the app and waits for the shop's grid to get the server's themes. */
	private GridView openShop() throws InterruptedException {
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_themes)).getRefreshableView();
		// waitFor drains the looper while polling, and clearing afterwards drops the activity
		// starts made during launch.
		waitFor(() -> grid.getAdapter() != null);
		shadowOf(app).clearNextStartedActivities();
		return grid;
	}

	private static View row(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			// Each row is built anew and matched on its exact name; the AssertionError fails the
			// test just as an assert would.
			if (text(row, R.id.tv_name).equals(name)) return row;
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Only the name and versionCode are set. In the status test, version 1 shows Apply, version 0
	 * shows Update, and an uninstalled theme shows Buy.
	 */
	private static void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** Clicks the row's button, which opens the buy screen; returns that screen as the host starts it. */
	private ThemeBuyDownloadActivity buyScreen(GridView grid, String name) {
		row(grid, name).findViewById(R.id.btn_download).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ThemeBuyDownloadActivity.class.getName(), intent.getComponent().getClassName());
		// The theme travels as a Serializable "theme" extra, and the buy screen is built from this
		// same intent.
		assertEquals(name, ((Theme) intent.getSerializableExtra("theme")).getName());
		return Robolectric.buildActivity(ThemeBuyDownloadActivity.class, intent).setup().get();
	}

	@Test public void shopListsServerThemesWithStatus() throws Exception {
		install("com.calbevex.controlcenter.theme.forest", 1);
		install("com.calbevex.controlcenter.theme.sunset", 0);
		GridView grid = openShop();
		assertEquals(3, grid.getAdapter().getCount());
		View ocean = row(grid, "Ocean");
		assertEquals("Buy", text(ocean, R.id.btn_download));
		assertEquals("Free", text(ocean, R.id.tv_price));
		assertEquals("Apply", text(row(grid, "Forest"), R.id.btn_download));
		assertEquals("Update", text(row(grid, "Sunset"), R.id.btn_download));
	}

	@Test public void offlineShopUsesCacheElseSaysNetworkNotAvailable() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// The real network info is kept for restoring later. With null, the first shop shows the
		// progress text and hides the grid.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Network not available", text(a, R.id.tv_progress));
		assertEquals(View.GONE, a.findViewById(R.id.gv_themes).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		openShop(); // caches the list
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again, no wait is needed: the cached list of 3 themes is in the grid once setup
		// returns.
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_themes)).getRefreshableView();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Free", text(row(grid, "Ocean"), R.id.tv_price));
	}

	/**
	 * With 0 coins against a price of 100, buying only toasts and starts no download. With 150
	 * coins the download runs, and once the theme counts as purchased the points read back as 150
	 * - 100 = 50.
	 */
	@Test public void buyChecksCoinsAndTheFinishedDownloadSpendsThem() throws Exception {
		TapjoyConnect.setTapPointsForTest(0);
		ThemeBuyDownloadActivity buy = buyScreen(openShop(), "Forest");
		assertEquals("100", text(buy, R.id.tv_price));
		assertEquals("My coins: 0", text(buy, R.id.tv_my_coin));
		buy.findViewById(R.id.btn_buy).performClick();
		assertEquals("You do not have enough coins", ShadowToast.getTextOfLatestToast());
		assertNull(findDownload());

		// with enough coins the buy downloads, and the finished download spends the price
		TapjoyConnect.setTapPointsForTest(150);
		buy = buyScreen(openShop(), "Forest");
		buy.findViewById(R.id.btn_buy).performClick();
		// The app only records the start, so the test creates the service and delivers start id 1
		// itself.
		Robolectric.buildService(DownloadService.class, findDownload()).create().startCommand(0, 1);
		Theme forest = (Theme) buy.getIntent().getSerializableExtra("theme");
		waitFor(() -> ThemeLogic.getInstance(app).isPurchasedTheme(app, forest));
		// The array lets the anonymous notifier store the total. It stays -1, and the assert
		// fails, if getTapPoints does not call back before the assert runs.
		int[] left = {-1};
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new com.tapjoy.TapjoyNotifier() {
			public void getUpdatePoints(String currency, int total) { left[0] = total; }
			public void getUpdatePointsFailed(String error) { }
		});
		assertEquals(50, left[0]);
	}

	/**
	 * A free theme downloads without coins. The finished download writes packageName.apk under
	 * Config.getExternalStorageDir() and starts a package-archive view. The buy screen then shows
	 * Bought and disables its button.
	 */
	@Test public void buyFreeThemeDownloadsAndMarksItBought() throws Exception {
		TapjoyConnect.setTapPointsForTest(0);
		ThemeBuyDownloadActivity buy = buyScreen(openShop(), "Ocean");
		buy.findViewById(R.id.btn_buy).performClick();
		assertEquals("Downloading Ocean", ShadowToast.getTextOfLatestToast());
		Intent download = findDownload();
		assertNotNull(download);
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Theme ocean = (Theme) buy.getIntent().getSerializableExtra("theme");
		waitFor(() -> ThemeLogic.getInstance(app).isPurchasedTheme(app, ocean));
		// idle lets the completion toast appear before it is read.
		idle();
		assertEquals("Ocean downloaded", ShadowToast.getTextOfLatestToast());
		String apk = Config.getExternalStorageDir() + "/" + ocean.packageName + ".apk";
		assertTrue(new File(apk).length() > 0);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("Bought", text(buy, R.id.tv_price));
		assertFalse(buy.findViewById(R.id.btn_buy).isEnabled());
	}

	/** The next recorded DownloadService start, skipping the control centre's, or null. */
	private Intent findDownload() {
		// Each call consumes records, so services started before the match, such as the control
		// centre's, are dropped, and a second call sees only later starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (DownloadService.class.getName().equals(i.getComponent().getClassName())) return i;
		return null;
	}
}
