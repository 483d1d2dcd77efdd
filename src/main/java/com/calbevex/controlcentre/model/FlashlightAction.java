/*
 * Toggle that uses the camera flash as a torch through the legacy Camera API. The opened Camera is
 * kept between taps. Turning on opens it, starts a preview and sets torch mode. Turning off sets
 * the flash off, stops the preview and releases the camera. isEnable reads the torch state only
 * from this held camera, so the light counts as off whenever no camera is held.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.easycontroller.R;

public class FlashlightAction extends ToggleAction {
	/**
	 * Last flash mode read by isEnable.
	 */
	private String flashMode;
	/**
	 * Held open from the tap that lights the torch until the tap that turns it off.
	 */
	private Camera camera;

	public FlashlightAction(ImageView view) {
		super(view);
	}
	
	@Override
	public boolean isEnable(Context context) {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			flashMode = parameters.getFlashMode();
			if (flashMode != null && flashMode.equals(Parameters.FLASH_MODE_TORCH)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void notifyUpdateStatus(Context context, Object... args) {
		boolean b = isEnable(context);
		setToggle(b);
	}
	
	/**
	 * The camera is opened before the branch, so both directions have one to work on. If
	 * Camera.open fails, a toast is shown and the camera stays null. When turning off, a freshly
	 * opened camera is released again straight away.
	 */
	@Override
	public int execute(Context context) {
		boolean b = !isToggle();

		if (camera == null) {
			try {
				camera = Camera.open();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.toast_error_open_flashlight, 
						Toast.LENGTH_SHORT).show();
				camera = null;
			}
		}
		
		if (camera != null) {
			if (b) {
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			} else {
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
		// The toggle shows on only while a lit camera is held, so it stays off when none opened.
		setToggle(camera != null);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_flashlight;
	}
	
	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_flashlight";
	}
}
