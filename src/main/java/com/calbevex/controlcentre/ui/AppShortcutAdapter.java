/*
 * ViewPager adapter over four pre-inflated pages: the first holds four tool icons, the other three
 * each hold four app-shortcut icons. Each time a page is instantiated, its ImageViews are found
 * and registered with the service through bindAction, paired with an action type and a new Action
 * object. Shortcut slots run 1 to 12 across pages 1 to 3, four per page. Views are kept in a fixed
 * array, so destroyItem only detaches them, and coming back to a page binds its actions again.
 * Clicks received as a listener are forwarded to the listener set through setOnClickListener.
 */
package com.calbevex.controlcentre.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbevex.controlcentre.model.Action;
import com.calbevex.controlcentre.model.AppShortcutAction;
import com.calbevex.controlcentre.model.CalculatorAction;
import com.calbevex.controlcentre.model.CameraAction;
import com.calbevex.controlcentre.model.FlashlightAction;
import com.calbevex.controlcentre.model.MapAction;
import com.calbevex.easycontroller.ControlCentreService;
import com.calbevex.easycontroller.R;

public class AppShortcutAdapter extends PagerAdapter implements View.OnClickListener {

	/**
	 * getCount uses this length, and positions index straight into the array.
	 */
	private View[] pageViews = { null, null, null, null };

	private ControlCentreService controlCentreService;
	
	private View.OnClickListener onClickListener;

	public AppShortcutAdapter(ControlCentreService controlCentreService) {
		super();
		this.controlCentreService = controlCentreService;
		// Inflated with a null parent, so each page stays detached until instantiateItem adds it.
		LayoutInflater layoutInflater = LayoutInflater.from(controlCentreService);
		pageViews[0] = layoutInflater.inflate(R.layout.item_shortcut_tools, null);
		pageViews[1] = layoutInflater.inflate(R.layout.item_shortcut_app, null);
		pageViews[2] = layoutInflater.inflate(R.layout.item_shortcut_app, null);
		pageViews[3] = layoutInflater.inflate(R.layout.item_shortcut_app, null);
	}

	@Override
	public int getCount() {
		return pageViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The key object returned by instantiateItem is the page view itself, so identity is
		// enough.
		return view == obj;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The same View instance is reused, so destroyItem must have removed it before it is added
		// again, since a view can have only one parent.
		final View view = pageViews[position];
		((ViewPager) container).addView(view);

		if (position == 0) {

			ImageView ivToolsApp1 = (ImageView) view.findViewById(R.id.tools_1);
			FlashlightAction flashlightAction = new FlashlightAction(ivToolsApp1);
			controlCentreService.bindAction(ivToolsApp1, Action.TYPE_FLASHLIGHT, flashlightAction);

			ImageView ivToolsApp2 = (ImageView) view.findViewById(R.id.tools_2);
			MapAction mapAction = new MapAction(ivToolsApp2);
			controlCentreService.bindAction(ivToolsApp2, Action.TYPE_MAP, mapAction);

			ImageView ivToolsApp3 = (ImageView) view.findViewById(R.id.tools_3);
			CalculatorAction calculatorAction = new CalculatorAction(ivToolsApp3);
			controlCentreService.bindAction(ivToolsApp3, Action.TYPE_CALCULATOR, calculatorAction);

			ImageView ivToolsApp4 = (ImageView) view.findViewById(R.id.tools_4);
			CameraAction cameraAction = new CameraAction(ivToolsApp4);
			controlCentreService.bindAction(ivToolsApp4, Action.TYPE_CAMERA, cameraAction);

		} else if (position == 1) {
			// Pages 1 to 3 share one layout, so the ids app_1 to app_4 are resolved by name at
			// runtime; on this page slot numbers equal i.
			for (int i = 1; i <= 4; i++) {
				ImageView imageView_app = (ImageView) view
						.findViewById(controlCentreService
								.getResources()
								.getIdentifier("app_" + i, "id",
										controlCentreService.getPackageName()));

				AppShortcutAction appShortcutAction = new AppShortcutAction(
						imageView_app, i);
				switch (i) {
				case 1:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_1, appShortcutAction);
					break;
				case 2:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_2, appShortcutAction);
					break;
				case 3:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_3, appShortcutAction);
					break;
				case 4:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_4, appShortcutAction);
					break;
				default:
					break;
				}
			}
		} else if (position == 2) {
			for (int i = 1; i <= 4; i++) {
				ImageView imageView_app = (ImageView) view
						.findViewById(controlCentreService
								.getResources()
								.getIdentifier("app_" + i, "id",
										controlCentreService.getPackageName()));

				// Offset 4: page 2 holds slots 5 to 8, e.g. i = 3 gives slot 7 with
				// TYPE_APP_SHORTCUT_7.
				AppShortcutAction appShortcutAction = new AppShortcutAction(
						imageView_app, i + 4);
				switch (i) {
				case 1:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_5, appShortcutAction);
					break;
				case 2:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_6, appShortcutAction);
					break;
				case 3:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_7, appShortcutAction);
					break;
				case 4:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_8, appShortcutAction);
					break;
				default:
					break;
				}
			}
		} else if (position == 3) {
			for (int i = 1; i <= 4; i++) {
				ImageView imageView_app = (ImageView) view
						.findViewById(controlCentreService
								.getResources()
								.getIdentifier("app_" + i, "id",
										controlCentreService.getPackageName()));

				// Offset 8: page 3 holds slots 9 to 12, e.g. i = 1 gives slot 9.
				AppShortcutAction appShortcutAction = new AppShortcutAction(
						imageView_app, i + 8);
				switch (i) {
				case 1:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_9, appShortcutAction);
					break;
				case 2:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_10, appShortcutAction);
					break;
				case 3:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_11, appShortcutAction);
					break;
				case 4:
					controlCentreService.bindAction(imageView_app, Action.TYPE_APP_SHORTCUT_12, appShortcutAction);
					break;
				default:
					break;
				}

			}
		}
		// Returning the view itself matches the identity check in isViewFromObject.
		return pageViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews[position]);
	}

	@Override
	public void onClick(View view) {
		// setOnClickListener must be called before any click reaches this method.
		onClickListener.onClick(view);
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
