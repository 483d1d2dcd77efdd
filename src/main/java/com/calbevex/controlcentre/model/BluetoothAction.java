/*
 * Toggle for the Bluetooth radio through the default BluetoothAdapter; a device with no adapter
 * always reads as off.
 */
package com.calbevex.controlcentre.model;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class BluetoothAction extends ToggleAction {
	
	public BluetoothAction(ImageView view) {
		super(view);
	}

	/**
	 * enable and disable only start the change, so the toggle is set to the requested state at
	 * once. With no adapter it still flips, and notifyUpdateStatus later reads isEnabled to bring
	 * it back in line.
	 */
	@Override
	public int execute(Context context) {
		boolean bluetoothState = !isToggle();

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothState) {
				// bluetooth on
				bluetoothAdapter.enable();
			} else {
				// bluetooth off
				bluetoothAdapter.disable();
			}
		}

		setToggle(bluetoothState);
		
		return Action.NOTHING;
	}

	@Override
	public boolean isEnable(Context context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() 
				: false;
	}
	
	@Override
	public void notifyUpdateStatus(Context context, Object... args) {
		boolean b = isEnable(context);
		setToggle(b);
	}
	
	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_bluetooth;
	}

	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_bluetooth";
	}
}
