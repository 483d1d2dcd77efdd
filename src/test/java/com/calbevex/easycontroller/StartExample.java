/*
 * Plays the host's side of a launch under Robolectric with native graphics. It builds MainActivity
 * from a launcher Intent and turns the recorded service and activity starts into a real
 * ControlCentreService and SettingActivity. It then waits for the theme grid and prints the texts
 * of the settings screen, the main screen and the control panel. The bar and panel are read from
 * the service's private fields, so the service must have been created. Screens are laid out at
 * full display size before being drawn to PNG files, whose paths are printed.
 */
package com.calbevex.easycontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.ui.ExpandableWindowView;
import com.calbevex.stubs.DataServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: does the host's part of starting the app and prints what its screens show.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		System.out.println("data server: " + DataServer.start());
		Application app = RuntimeEnvironment.getApplication();

		// the launcher starts the app
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch.setClass(app, MainActivity.class)).setup().get();

		// the host creates what the app started: the control centre service and, on the first open, Settings
		ControlCentreService service = null;
		Intent started;
		// Every recorded service start is drained, but only the first ControlCentreService start
		// becomes a service; startCommand(0, 1) passes no flags and start id 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service == null && ControlCentreService.class.getName().equals(started.getComponent().getClassName())) {
				service = Robolectric.buildService(ControlCentreService.class, started).create().startCommand(0, 1).get();
			}
		}
		// On a first open the activity records a Settings start, and that intent is built into the
		// real screen.
		Intent settings = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		System.out.println("== Settings (first open)");
		printTexts(setting.getWindow().getDecorView(), "  ");

		// let the theme list load
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.gv_themes)).getRefreshableView();
		// The grid gets an adapter only once the themes arrive. After 15 seconds the loop gives up
		// without failing, and the theme list below then prints nothing.
		long deadline = System.currentTimeMillis() + 15000;
		while (grid.getAdapter() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View decor = main.getWindow().getDecorView();
		// The decor is measured and laid out by hand so it has a size to draw. A zero width or
		// height would make createBitmap throw.
		layout(decor);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== Main screen");
		System.out.println("  title: " + ((TextView) main.findViewById(R.id.tv_title)).getText());
		System.out.print("  menu:");
		int[] menu = {R.id.nav_theme_shop, R.id.nav_my_theme, R.id.nav_setting, R.id.nav_my_coins, R.id.nav_feedback, R.id.nav_rate, R.id.nav_about};
		for (int id : menu) {
			System.out.print(" [" + ((TextView) main.findViewById(id)).getText() + "]");
		}
		System.out.println();
		System.out.println("  themes:");
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			System.out.println("    " + text(row, R.id.tv_name) + " | price " + text(row, R.id.tv_price) + " | button " + text(row, R.id.btn_download));
		}
		System.out.println("  picture: " + save(decor, "start-main.png"));

		// the panel: a touch on the edge bar shows it, then it expands
		View bar = ReflectionHelpers.getField(service, "hiddenBar");
		ExpandableWindowView panel = ReflectionHelpers.getField(service, "expandableWindowView");
		System.out.println("== Panel");
		System.out.println("  location: " + ControlCentreLogic.getInstance().getLocation(app) + " (1 left, 2 right, 3 bottom)");
		System.out.println("  edge bar visible: " + (bar.getVisibility() == View.VISIBLE) + ", panel visible: " + (panel.getVisibility() == View.VISIBLE));
		// A DOWN event at (10, 10), with down and event times of 0, goes to the bar. expand() is
		// then called directly, and the loop polls expaned for up to 10 seconds.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		panel.expand();
		deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline && !isExpanded(panel)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  after a touch on the bar: edge bar visible: " + (bar.getVisibility() == View.VISIBLE) + ", panel visible: " + (panel.getVisibility() == View.VISIBLE) + ", expanded: " + isExpanded(panel));
		int[] toggles = {R.id.toggle_action_1, R.id.toggle_action_2, R.id.toggle_action_3, R.id.toggle_action_4, R.id.toggle_action_5,
				R.id.toggle_action_7, R.id.toggle_action_9};
		// names must stay in step with toggles index for index, since names[i] labels toggles[i].
		String[] names = {"airplane", "wifi", "mobile data", "bluetooth", "gps", "auto-rotation", "auto-sync"};
		System.out.print("  toggles:");
		for (int i = 0; i < toggles.length; i++) {
			System.out.print(" " + names[i] + "=" + (panel.getView().findViewById(toggles[i]).isSelected() ? "on" : "off"));
		}
		System.out.println();
		printTexts(panel.getView(), "  ");
		// Gives the panel the screen's size so save gets a nonzero width and height.
		layout(panel.getView());
		System.out.println("  picture: " + save(panel.getView(), "start-panel.png"));
	}

	private static boolean isExpanded(ExpandableWindowView panel) {
		// ReflectionHelpers throws if the panel has no field named expaned.
		return ReflectionHelpers.<Boolean>getField(panel, "expaned");
	}

	/** Lays the view out over the whole screen, as its window does. */
	private static void layout(View view) {
		// EXACTLY specs force the view to the display size whatever its layout params ask.
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static String text(View row, int id) {
		// String.valueOf prints a null text as "null" instead of throwing.
		return String.valueOf(((TextView) row.findViewById(id)).getText());
	}

	/** Prints the text of every shown TextView under view, in layout order. */
	private static void printTexts(View view, String indent) {
		// A view that is not VISIBLE is skipped along with all its children. Text prints
		// depth-first, each parent before its children, and empty TextViews print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}

	private static String save(View view, String name) throws Exception {
		// The bitmap takes the view's laid-out size, so the view must be laid out first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The file path is relative to the working directory. FileOutputStream throws if target
		// does not exist and overwrites the file on each run.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
