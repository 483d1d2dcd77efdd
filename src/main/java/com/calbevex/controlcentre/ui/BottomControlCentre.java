/*
 * Bottom-edge variant of an expandable overlay window. It inflates a portrait or landscape layout
 * into a full-screen system alert window and moves it only vertically. The panel rests at
 * getMeasuredMaxY, leaving the handler strip above the screen bottom, and expands up to
 * getMeasuredMinY, where the whole panel height shows. Drags follow the finger, release snaps to
 * the nearer end, and flings choose by direction. doCollapse and doExpand animate by posting
 * moveTo steps through callback and sleeping between frames.
 */
package com.calbevex.controlcentre.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ThemeLogic;
import com.calbevex.controlcentre.utils.ScreenUtils;
import com.calbevex.easycontroller.R;

public class BottomControlCentre extends ExpandableWindowView {

	public BottomControlCentre(Context context) {
		super(context);
	}

	@Override
	protected ViewGroup inflateViewGroup() {
		// getMeasuredMinY uses this value, so the expanded height matches the orientation at the
		// time of inflation.
		orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			windowView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.window_control_centre_bottom, null);
		} else {
			windowView = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.window_control_centre_bottom_landscape, null);
		}

		ImageView iv = (ImageView) windowView
				.findViewById(R.id.handler_control_centre_arrow);
		ThemeLogic.setImageDrawable(context, iv,
				"control_center_handler_bottom");

		return windowView;
	}

	@Override
	protected LayoutParams getWinodwLayoutParams() {
		LayoutParams layoutParams = new LayoutParams();
		// TYPE_SYSTEM_ALERT draws over other apps and needs the overlay permission.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = android.R.style.Animation_Toast;
		// LEFT|TOP makes the window's x and y offsets count from the screen's top-left corner.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		layoutParams.screenBrightness = LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;

		return layoutParams;
	}

	@Override
	protected boolean onFling() {
		boolean flingResult = false;
		// The panel comes from the bottom, so an upward fling expands it and a downward one
		// collapses it.
		if (directionV == UP) {
			flingResult = true;
			expand();
		} else if (directionV == DOWN) {
			flingResult = true;
			collapse();
		}
		return flingResult;
	}

	@Override
	protected void onActionUp() {
		// Example: min 1000 and max 1800 give a center of 1400; release at 1500 collapses, and
		// release at 1300 expands.
		int centerY = (getMeasuredMaxY() - getMeasuredMinY()) / 2
				+ getMeasuredMinY();
		if (currentY >= centerY) {
			collapse();
		} else {
			expand();
		}
	}

	@Override
	protected void onActionMove(MotionEvent motion) {

		// The handler height is subtracted so the window's top sits one handler height above the
		// finger.
		moveTo(
				0,
				(int) (motion.getRawY() - context
						.getResources()
						.getDimensionPixelSize(
								R.dimen.common_size_control_centre_handler)));

	}

	@Override
	public int getMeasuredMinX() {
		return 0;
	}

	@Override
	public int getMeasuredMaxX() {
		// Min and max X are both 0, so the panel never moves sideways.
		return 0;
	}

	@Override
	public int getMeasuredMinY() {

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ScreenUtils.getInstance().getScreenPixels(context)[1] - context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.bottom_height_control_centre_view);
		} else {
			return ScreenUtils.getInstance().getScreenPixels(context)[1] - context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.bottom_lendscape_height_control_centre_view);
		}
	}

	@Override
	public int getMeasuredMaxY() {
		// Example: a screen 1920 px high with a 60 px handler rests at 1860.
		return ScreenUtils.getInstance().getScreenPixels(context)[1] - context.getResources()
				.getDimensionPixelSize(R.dimen.common_size_control_centre_handler);

	}

	@Override
	protected void doCollapse() {
		// The step grows 20% per frame with truncation, 45, 54, 64, 76, and the last step can
		// overshoot the bound.
		int speedY = 45;
		// The loop ends only when currentY reaches the bound, so it depends on the posted moves
		// updating currentY while it sleeps.
		while (currentY < getMeasuredMaxY()) {
			speedY = ((int) (speedY * 1.2f));
			final int moveToY = currentY + speedY;
			callback.post(new Runnable() {

				@Override
				public void run() {
					moveTo(0, moveToY);

				}
			});
			try {
				Thread.sleep(MILLIS_PER_FRAME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void doExpand() {
		// A negative step moves upward and grows by the same 1.2 factor each frame.
		int speedY = -SPEED_EXPAND;
		while (currentY > getMeasuredMinY()) {
			speedY = ((int) (speedY * 1.2f));
			final int moveToY = currentY + speedY;
			callback.post(new Runnable() {

				@Override
				public void run() {
					moveTo(0, moveToY);
				}
			});
			try {
				Thread.sleep(MILLIS_PER_FRAME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int[] getShowCoordinate() {
		int[] coordinate = { 0, 0 };
		// The window first appears collapsed, with only the handler visible.
		coordinate[1] = getMeasuredMaxY();
		return coordinate;
	}

	@Override
	protected boolean isOutsideTouchable() {
		return true;
	}

}
