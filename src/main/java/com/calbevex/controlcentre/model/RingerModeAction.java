/*
 * Ringer tile that cycles through normal, vibrate and silent. It keeps its own 1–3 numbering,
 * separate from AudioManager's ringer constants, and translates both ways. The drawable lookups
 * map the system ringer mode into that numbering when given a non-positive state. execute maps its
 * next state back to a ringer mode, applies it, then redraws through setState.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ImageView;

import com.calbevex.easycontroller.R;

/**
 * 手机铃声
 * 
 */
public class RingerModeAction extends MutiStateAction {

	/**
	 * Starting at 1 leaves 0, the default of state, to mean "read from the system", as the lookups
	 * treat it.
	 */
	public static final int STATE_RINGER_MODE_NORMAL = 1;// 正常模式
	public static final int STATE_RINGER_MODE_VIBRATE = 2;// 震动模式
	public static final int STATE_RINGER_MODE_SILENT = 3;// 静音模式

	public RingerModeAction(ImageView imageView) {
		super(imageView);
	}

	/**
	 * 
	 * @param state
	 *            当前铃声模式 <=0 读取系统设置,1正常,2震动,3静音
	 *            
	 */
	@Override
	public int getDrawableId(Context context, int state) {
		int drawableId = 0;
		if(state <= 0) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			// A system mode outside the three known ones leaves state non-positive. That value is
			// cached as it is, and no icon is chosen, so 0 is returned.
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
				state = STATE_RINGER_MODE_NORMAL;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				state =  STATE_RINGER_MODE_VIBRATE;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				state =  STATE_RINGER_MODE_SILENT;
				break;
			default:
				break;
			}
			this.state = state;
		}
		switch (state) {
		case STATE_RINGER_MODE_NORMAL:
			drawableId = R.drawable.selector_ic_ringer_normal;
			break;
		case STATE_RINGER_MODE_VIBRATE:
			drawableId = R.drawable.selector_ic_ringer_vibration;
			break;
		case STATE_RINGER_MODE_SILENT:
			drawableId = R.drawable.selector_ic_ringer_silent;
			break;

		default:
			break;
		}
		return drawableId;
	}

	@Override
	public int execute(Context context) {
		int actionState = Action.NOTHING;
		// Advances from the cached state. For example, 3 (silent) becomes 4, wraps to 1, and
		// applies RINGER_MODE_NORMAL. If no lookup has run yet, state is 0, so the first tap goes
		// to normal whatever the actual mode is.
		state++;
		if(state > STATE_RINGER_MODE_SILENT){
			state = STATE_RINGER_MODE_NORMAL;
		}
		// Defaults to NORMAL, so a state that is still non-positive after the increment applies
		// the normal ringer.
		int ringerMode = AudioManager.RINGER_MODE_NORMAL;
		switch (state) {
		case STATE_RINGER_MODE_NORMAL:
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
			break;
		case STATE_RINGER_MODE_VIBRATE:
			ringerMode = AudioManager.RINGER_MODE_VIBRATE;
			break;
		case STATE_RINGER_MODE_SILENT:
			ringerMode = AudioManager.RINGER_MODE_SILENT;
			break;
		default:
			break;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(ringerMode);
		setState(state);
		return actionState;
	}
	@Override
	public String getDrawableName(Context context, int state) {
		// Unlike getDrawableId, an unknown state yields an empty name instead of 0.
		String drawableName = "";
		if(state <= 0) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_NORMAL:
				state = STATE_RINGER_MODE_NORMAL;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				state =  STATE_RINGER_MODE_VIBRATE;
				break;
			case AudioManager.RINGER_MODE_SILENT:
				state =  STATE_RINGER_MODE_SILENT;
				break;
			default:
				break;
			}
			this.state = state;
		}
		switch (state) {
		case STATE_RINGER_MODE_NORMAL:
			drawableName = "selector_ic_ringer_normal";
			break;
		case STATE_RINGER_MODE_VIBRATE:
			drawableName = "selector_ic_ringer_vibration";
			break;
		case STATE_RINGER_MODE_SILENT:
			drawableName = "selector_ic_ringer_silent";
			break;

		default:
			break;
		}
		return drawableName;
	}

}
