/*
 * Drives MainActivity under Robolectric. Each test builds the activity, clicks side-menu entries
 * or sends key events, and drains the main looper. It then checks the title, which fragment is
 * visible, and the activity starts, broadcasts, toasts and dialogs recorded by the application's
 * shadow. Installed packages, Tapjoy points and the stored ad are arranged before the activity is
 * built, so it sees them while it is created.
 */
package com.calbevex.easycontroller;

import static org.junit.Assert.*;
import static com.calbevex.easycontroller.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.calbevex.controlcentre.logic.AdvertisementLogic;
import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.stubs.DataServer;
import com.tapjoy.TapjoyConnect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import shared.ui.actionscontentview.ActionsContentView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Runs once for the whole class, before any test builds an activity.
	 */
	@BeforeClass public static void server() { DataServer.start(); }

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views and fragments exist when this returns.
	 */
	private MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }


	/**
	 * The looper is drained after the click so that work the click posted, such as fragment
	 * changes and drawer moves, has run before the checks.
	 */
	private void click(MainActivity a, int id) { a.findViewById(id).performClick(); idle(); }

	/**
	 * The first start records a Settings start and the second records none. The first-open mark
	 * must therefore outlive the activity instance within the same application.
	 */
	@Test public void firstOpenStartsSettingsOnce() {
		start();
		Intent first = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), first.getComponent().getClassName());
		start();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The title starts at the shop page. After a menu pick the drawer closes and the picked
	 * fragment shows, while the shop fragment is hidden but still found by its tag, so pages are
	 * hidden rather than removed.
	 */
	@Test public void sideMenuOpensAndPickShowsMyThemes() {
		MainActivity a = start();
		ActionsContentView nav = a.findViewById(R.id.side_navigation);
		assertEquals("Theme shop", text(a, R.id.tv_title));
		click(a, R.id.btn_side_nav);
		assertTrue(nav.isActionsShown());
		click(a, R.id.nav_my_theme);
		assertEquals("My themes", text(a, R.id.tv_title));
		assertFalse(nav.isActionsShown());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag(ThemeManageFragment.getFragmentTag()).isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag(ThemeShopFragment.getFragmentTag()).isVisible());
		// the menu key opens it, back closes it without leaving
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(nav.isActionsShown());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(nav.isActionsShown());
		assertFalse(a.isFinishing());
	}

	/**
	 * One extra package is installed with the label Forest. The grid then holds 2 rows: the
	 * default theme at position 0, which carries the mark, and Forest at position 1.
	 */
	@Test public void myThemesListsDefaultAndPickSavesTheme() {
		String forest = "com.calbevex.controlcenter.theme.forest";
		PackageInfo pi = new PackageInfo();
		pi.packageName = forest;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = forest;
		pi.applicationInfo.nonLocalizedLabel = "Forest";
		shadowOf(app.getPackageManager()).installPackage(pi);
		MainActivity a = start();
		click(a, R.id.nav_my_theme);
		View content = a.getSupportFragmentManager().findFragmentByTag(ThemeManageFragment.getFragmentTag()).getView();
		GridView grid = content.findViewById(R.id.gv_themes);
		assertEquals(2, grid.getAdapter().getCount());
		View row0 = grid.getAdapter().getView(0, null, grid), row1 = grid.getAdapter().getView(1, null, grid);
		assertEquals("Default theme", text(row0, R.id.tv_name));
		assertEquals(View.VISIBLE, row0.findViewById(R.id.selected).getVisibility());
		assertEquals("Forest", text(row1, R.id.tv_name));
		assertEquals(View.INVISIBLE, row1.findViewById(R.id.selected).getVisibility());

		// performItemClick calls the grid's item listener as a tap would. The pick must save
		// Forest's package name and send the theme-changed broadcast.
		grid.performItemClick(row1, 1, grid.getAdapter().getItemId(1));
		assertEquals(forest, ThemeLogic.getInstance(app).getThemePackageName(app));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				"com.calbevex.controlcentre.ControlCentreService.ACTION_THEME_CHANGED".equals(i.getAction())));
		// A new row view is requested, so the check reads the adapter's state after the pick
		// rather than the view built before it.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.selected).getVisibility());
	}

	/**
	 * The points are set before the activity is built, and the coins page must show them as plain
	 * digits.
	 */
	@Test public void myCoinsShowsBalance() {
		TapjoyConnect.setTapPointsForTest(250);
		MainActivity a = start();
		click(a, R.id.nav_my_coins);
		assertEquals("My coins", text(a, R.id.tv_title));
		View content = a.getSupportFragmentManager().findFragmentByTag(MyCoinsFragment.getFragmentTag()).getView();
		assertEquals("250", text(content, R.id.tv_my_coin));
	}

	/**
	 * recreate() destroys the activity and rebuilds it from its saved state. Only the last page
	 * picked, the coins page, may be visible; the other two fragments still exist but stay hidden.
	 */
	@Test public void recreatedActivityShowsOnlyThePageItHad() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.nav_my_theme);
		click(c.get(), R.id.nav_my_coins);
		MainActivity a = c.recreate().get();
		idle();
		assertEquals("My coins", text(a, R.id.tv_title));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag(MyCoinsFragment.getFragmentTag()).isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag(ThemeShopFragment.getFragmentTag()).isVisible());
		assertFalse(a.getSupportFragmentManager().findFragmentByTag(ThemeManageFragment.getFragmentTag()).isVisible());
	}

	@Test public void backWithLoadedAdShowsExitDialogWhoseExitFinishes() throws Exception {
		// The ad is cleared first, so the wait below ends only after a new one has loaded in the
		// background; waitFor keeps draining the looper meanwhile.
		AdvertisementLogic.getInstance().setAdvertisement(null);
		MainActivity a = start();
		waitFor(() -> AdvertisementLogic.getInstance().getAdvertisement() != null);
		String title = AdvertisementLogic.getInstance().getAdvertisement().getTitle();
		assertTrue(title, title.startsWith("Stub "));
		// With an ad loaded, back is consumed and opens a dialog instead of leaving. The dialog's
		// tv_name shows the ad title, and its positive button, android.R.id.button1, closes the
		// dialog and finishes the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		assertEquals(title, text(root, R.id.tv_name));
		assertFalse(a.isFinishing());
		root.findViewById(android.R.id.button1).performClick();
		idle();
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}

	@Test public void feedbackAndRateWithoutAppsToast() {
		MainActivity a = start();
		// From here on, startActivity throws when no activity matches the intent. The feedback and
		// rate entries must turn that into their toasts.
		shadowOf(app).checkActivities(true);
		click(a, R.id.nav_feedback);
		assertEquals("No e-mail app found", ShadowToast.getTextOfLatestToast());
		click(a, R.id.nav_rate);
		assertEquals("No market app found", ShadowToast.getTextOfLatestToast());
	}

	@Test public void settingsAndAboutOpen() {
		MainActivity a = start();
		// Discards the start recorded while the activity was built, so the next read is the one
		// the settings button makes.
		shadowOf(app).getNextStartedActivity();
		click(a, R.id.btn_nav_setting);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.nav_about);
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		// The recorded About intent is built into a real activity so the app name it shows can be
		// checked.
		assertEquals("Control Centre", text(Robolectric.buildActivity(AboutUsActivity.class, about).setup().get().getWindow().getDecorView(), R.id.tv_about_app_name));
	}
}
