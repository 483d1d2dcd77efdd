/*
 * Exercises ThemeLogic and AdvertisementLogic against the local data server. The theme test checks
 * the parsed catalogue under an English locale and then against a silent server. The ad test polls
 * until the load keeps an ad, and checks that a package already installed is skipped.
 */
package com.calbevex.controlcentre.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.calbevex.controlcentre.bean.Advertisement;
import com.calbevex.controlcentre.bean.Theme;
import com.calbevex.stubs.DataServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@BeforeClass
	public static void startServer() {
		// Only starts the server; these tests never use its base URL.
		DataServer.start();
	}

	@Test
	public void queryThemesReturnsCatalogueNamesAndCoinsAndNullWhenServerSaysNothing() {
		Application app = RuntimeEnvironment.getApplication();
		Locale locale = Locale.getDefault();
		// The English locale makes Theme.getName return the English names asserted below.
		Locale.setDefault(Locale.ENGLISH);
		try {
			List<Theme> themes = ThemeLogic.getInstance(app).queryThemes(app);
			List<String> names = new ArrayList<String>();
			List<Integer> coins = new ArrayList<Integer>();
			for (Theme theme : themes) {
				names.add(theme.getName());
				coins.add(theme.gold);
			}
			assertEquals(Arrays.asList("Ocean", "Forest", "Sunset"), names);
			assertEquals(Arrays.asList(0, 100, 200), coins);
			// A silent server makes queryThemes return null. The finally block restores both the
			// server and the locale, so later tests are unaffected.
			DataServer.setSilent(true);
			assertNull(ThemeLogic.getInstance(app).queryThemes(app));
		} finally {
			DataServer.setSilent(false);
			Locale.setDefault(locale);
		}
	}

	private static String loadAdPackage(Application app) throws InterruptedException {
		AdvertisementLogic logic = AdvertisementLogic.getInstance();
		// Cleared first so that the wait below sees the ad this load keeps, not one left from
		// before.
		logic.setAdvertisement(null);
		logic.load(app);
		long deadline = System.currentTimeMillis() + 10000;
		// The ad appears only after load returns, so this polls every 20 ms for up to 10 s.
		while (logic.getAdvertisement() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		Advertisement ad = logic.getAdvertisement();
		assertNotNull("an ad is kept", ad);
		return ad.getAdPackageName();
	}

	@Test
	public void loadKeepsAnAdWhosePackageIsNotInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With nothing installed, either stub package may be picked.
		assertTrue(Arrays.asList("com.example.stub.notepad", "com.example.stub.weather").contains(loadAdPackage(app)));

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.stub.notepad";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Once notepad is installed, weather is the only package left to pick.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// the ads are shuffled: several loads must all skip the installed one
		for (int i = 0; i < 4; i++) {
			assertEquals("com.example.stub.weather", loadAdPackage(app));
		}
	}
}
