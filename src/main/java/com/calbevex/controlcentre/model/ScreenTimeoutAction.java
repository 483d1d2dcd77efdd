/*
 * Cycles the system screen-off timeout through six steps (15, 30, 60, 120, 300 and 600 seconds)
 * and picks the matching icon. The inherited state field holds the step as 1 to 6: execute
 * advances it and writes the matching millisecond value, while getDrawableId and getDrawableName
 * first derive the step from the live setting when given a state of zero or less, and store it
 * back. toScreenTimtoutMillis is the step-to-milliseconds mapping that both paths share.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

public class ScreenTimeoutAction extends MutiStateAction {
	public static final int STATE_15 = 1;
	public static final int STATE_30 = 2;
	public static final int STATE_60 = 3;
	public static final int STATE_120 = 4;
	public static final int STATE_300 = 5;
	public static final int STATE_600 = 6;
	private int[] states = new int[]{STATE_15, STATE_30, STATE_60, STATE_120, STATE_300, STATE_600};

	public ScreenTimeoutAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(Context context) {
		// Advancing past STATE_600 wraps to STATE_15. For example, state 6 becomes 7 and then 1,
		// which gives 15000 ms. An unsynced state of 0 also lands on STATE_15.
		state++;
		if (state > STATE_600) {
			state = STATE_15;
		}

		int toMillis = toScreenTimtoutMillis(state);
		// Writes the system-wide SCREEN_OFF_TIMEOUT in milliseconds, which needs permission to
		// change system settings. setState runs only after the write returns without throwing.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, toMillis);
		setState(state);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context, int state) {
		// A state of zero or less means the step is not known yet. If the setting is missing, the
		// exception is logged and currentTimeout stays 0, which maps to STATE_15.
		if (state <= 0) {
			int currentTimeout = 0;
			try {
				currentTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			// Each value rounds up to the next step. For example, 45000 ms is above 30000 and at
			// most 60000, so it becomes STATE_60; anything above 300000, such as 1800000, becomes
			// STATE_600.
			if (currentTimeout <= toScreenTimtoutMillis(STATE_15)) {
				state = STATE_15;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_15) && currentTimeout <= toScreenTimtoutMillis(STATE_30)) {
				state = STATE_30;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_30) && currentTimeout <= toScreenTimtoutMillis(STATE_60)) {
				state = STATE_60;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_60) && currentTimeout <= toScreenTimtoutMillis(STATE_120)) {
				state = STATE_120;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_120) && currentTimeout <= toScreenTimtoutMillis(STATE_300)) {
				state = STATE_300;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_300)) {
				state = STATE_600;
			}
			// Stores the derived step so the next execute advances from the device's actual
			// timeout rather than from zero.
			this.state = state;
		}

		int imageRes = 0;
		switch (state) {
		case STATE_15:
			imageRes = R.drawable.selector_ic_screentimeout_15;
			break;

		case STATE_30:
			imageRes = R.drawable.selector_ic_screentimeout_30;
			break;

		case STATE_60:
			imageRes = R.drawable.selector_ic_screentimeout_60;
			break;

		case STATE_120:
			imageRes = R.drawable.selector_ic_screentimeout_120;
			break;

		case STATE_300:
			imageRes = R.drawable.selector_ic_screentimeout_300;
			break;

		case STATE_600:
			imageRes = R.drawable.selector_ic_screentimeout_600;
			break;

		// A state above STATE_600 matches no case and yields resource id 0.
		default:
			break;
		}
		return imageRes;
	}

	/**
	 * Maps a step constant to milliseconds, e.g. STATE_120 gives 120 * 1000 = 120000; any other
	 * value gives 0.
	 */
	private int toScreenTimtoutMillis(int state) {
		int toMillis = 0;
		switch (state) {
		case STATE_15:
			toMillis = 15 * 1000;
			break;

		case STATE_30:
			toMillis = 30 * 1000;
			break;

		case STATE_60:
			toMillis = 60 * 1000;
			break;

		case STATE_120:
			toMillis = 120 * 1000;
			break;

		case STATE_300:
			toMillis = 300 * 1000;
			break;

		case STATE_600:
			toMillis = 600 * 1000;
			break;

		default:
			break;
		}
		return toMillis;
	}

	@Override
	public String getDrawableName(Context context, int state) {
		// Uses the same bucketing as getDrawableId, so either method can sync the state first.
		// Both must change together if the steps change.
		if (state <= 0) {
			int currentTimeout = 0;
			try {
				currentTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			if (currentTimeout <= toScreenTimtoutMillis(STATE_15)) {
				state = STATE_15;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_15) && currentTimeout <= toScreenTimtoutMillis(STATE_30)) {
				state = STATE_30;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_30) && currentTimeout <= toScreenTimtoutMillis(STATE_60)) {
				state = STATE_60;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_60) && currentTimeout <= toScreenTimtoutMillis(STATE_120)) {
				state = STATE_120;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_120) && currentTimeout <= toScreenTimtoutMillis(STATE_300)) {
				state = STATE_300;
			} else if (currentTimeout > toScreenTimtoutMillis(STATE_300)) {
				state = STATE_600;
			}
			this.state = state;
		}

		String imageRes = "";
		switch (state) {
		case STATE_15:
			imageRes = "selector_ic_screentimeout_15";
			break;

		case STATE_30:
			imageRes = "selector_ic_screentimeout_30";
			break;

		case STATE_60:
			imageRes = "selector_ic_screentimeout_60";
			break;

		case STATE_120:
			imageRes = "selector_ic_screentimeout_120";
			break;

		case STATE_300:
			imageRes = "selector_ic_screentimeout_300";
			break;

		case STATE_600:
			imageRes = "selector_ic_screentimeout_600";
			break;

		default:
			break;
		}
		return imageRes;
	}

}
