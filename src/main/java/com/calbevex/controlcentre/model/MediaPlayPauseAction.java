/*
 * Play/pause tile over the shared MusicPlayer. execute starts playback when the player is idle and
 * pauses it otherwise, then records STATE_PLAYING or STATE_PAUSE through setState so the icon
 * switches. The icon shows what the next tap will do.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbevex.controlcentre.model.musicplayer.MusicPlayer;
import com.calbevex.easycontroller.R;

/**
 * 媒体播放音乐_播放暂停
 * 
 */
public class MediaPlayPauseAction extends MutiStateAction {

	/**
	 * Start at 1, so the default state of 0 is neither value and draws as paused.
	 */
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 2;

	public MediaPlayPauseAction(ImageView imageView) {
		super(imageView);
	}

	@Override
	public int execute(Context context) {
		int actionState = Action.NOTHING;
		MusicPlayer player = MusicPlayer.getInstance(context);
		if (!player.isPlaying()) {
			try {
				player.play();
				setState(STATE_PLAYING);
			} catch (MusicPlayer.AudioFileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(context,
						context.getString(R.string.toast_error_audio_file_not_found),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			player.pause();
			setState(STATE_PAUSE);
		}
		return actionState;
	}

	/**
	 * @param state
	 *            当前播放器状态
	 */
	@Override
	public int getDrawableId(Context context, int state) {
		// Any state other than STATE_PLAYING, including the initial 0, shows the play icon.
		return state == STATE_PLAYING ? R.drawable.selector_ic_player_pause
				: R.drawable.selector_ic_player_play;
	}
	
	@Override
	public String getDrawableName(Context context, int state) {
		return state == STATE_PLAYING ? "selector_ic_player_pause"
				: "selector_ic_player_play";
	}

}
