/*
 * Player tile that steps back to the previous track on the shared MusicPlayer instance. execute
 * always returns Action.NOTHING, and the icon never changes.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;

import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.easycontroller.R;

/**
 * 媒体播放音乐_上一首
 * 
 */
public class MediaPreviousAction extends Action {

	public MediaPreviousAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public int execute(Context context) {
		int actionState = Action.NOTHING;
		MusicPlayer.getInstance(context).prev();
		return actionState;
	}
	
	@Override
	public int getDrawableId(Context context) {
		return R.drawable.selector_ic_player_prev;
	}
	
	@Override
	public String getDrawableName(Context context) {
		return "selector_ic_player_prev";
	}

}
