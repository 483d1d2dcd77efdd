/*
 * Multi-state tile that cycles the MusicPlayer play mode and shows one icon per mode. execute
 * advances the player's mode and passes it to setState, which redraws the icon. The drawable
 * lookups read the mode from the player when given a non-positive state and cache it in the
 * inherited state field.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.easycontroller.R;

/**
 * 媒体播放音乐_播放模式
 * 
 */
public class MediaPlayModeAction extends MutiStateAction {

	public MediaPlayModeAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public int getDrawableId(Context context,int state) {
		int drawableId = 0;
		// A state of 0 or below means not yet known. The player's current mode is read and stored
		// so later no-argument lookups reuse it. Any value outside the four modes yields 0.
		if(state <= 0) {
			int playMode = MusicPlayer.getInstance(context).getPlayMode();
			state = playMode;
			this.state = state;
		}
		switch (state) {
		case MusicPlayer.PLAY_MODE_SEQUENCE:
			drawableId = R.drawable.selector_ic_player_play_mode_sequence;
			break;
		case MusicPlayer.PLAY_MODE_CYCLE:
			drawableId = R.drawable.selector_ic_player_play_mode_cycle;
			break;
		case MusicPlayer.PLAY_MODE_CYCLE_ONE:
			drawableId = R.drawable.selector_ic_player_play_mode_cycle_one;
			break;
		case MusicPlayer.PLAY_MODE_SHUFFLE:
			drawableId = R.drawable.selector_ic_player_play_mode_shuffle;
			break;

		default:
			break;
		}
		return drawableId;
	}

	@Override
	public int execute(Context context) {
		int actionState = Action.NOTHING;
		int playMode = MusicPlayer.getInstance(context).getPlayMode();
		// Wraps after the last mode. For example, SHUFFLE plus one exceeds PLAY_MODE_SHUFFLE and
		// becomes SEQUENCE. Every mode is visited only if the constants run consecutively from
		// SEQUENCE up to SHUFFLE.
		playMode++;
		if (playMode > MusicPlayer.PLAY_MODE_SHUFFLE) {
			playMode = MusicPlayer.PLAY_MODE_SEQUENCE;
		}
		MusicPlayer.getInstance(context).setPlayMode(playMode);
		setState(playMode);
		return actionState;
	}
	
	@Override
	public String getDrawableName(Context context, int state) {
		String drawableName = null;
		// Same player fallback as getDrawableId. An unrecognised mode returns null here instead of
		// 0.
		if(state <= 0) {
			int playMode = MusicPlayer.getInstance(context).getPlayMode();
			state = playMode;
			this.state = state;
		}
		switch (state) {
		case MusicPlayer.PLAY_MODE_SEQUENCE:
			drawableName = "selector_ic_player_play_mode_sequence";
			break;
		case MusicPlayer.PLAY_MODE_CYCLE:
			drawableName = "selector_ic_player_play_mode_cycle";
			break;
		case MusicPlayer.PLAY_MODE_CYCLE_ONE:
			drawableName = "selector_ic_player_play_mode_cycle_one";
			break;
		case MusicPlayer.PLAY_MODE_SHUFFLE:
			drawableName = "selector_ic_player_play_mode_shuffle";
			break;
		default:
			break;
		}
		return drawableName;
	}
}
