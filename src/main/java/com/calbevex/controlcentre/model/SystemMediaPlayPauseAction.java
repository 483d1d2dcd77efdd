/*
 * Toggles play and pause in the chosen music player and keeps a two-state icon in step. execute
 * checks AudioManager.isMusicActive to choose the key, broadcasts a down/up media-button pair to
 * the player's package and sets the state at once. Two seconds later, through the handler, it
 * re-reads isMusicActive and corrects the state. With no player chosen it opens
 * MusicPlayerSelectActivity and returns CLOSE_CONTROL_PANEL.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.utils.StringUtils;
import com.calbevex.easycontroller.MusicPlayerSelectActivity;
import com.calbevex.easycontroller.R;

public class SystemMediaPlayPauseAction extends MutiStateAction {
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 2;

	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * the action, and that thread must have a Looper.
	 */
	private Handler handler = new Handler();

	public SystemMediaPlayPauseAction(ImageView view) {
		super(view);
	}

	@Override
	public int execute(final Context context) {
		final String packageName = ControlCentreLogic.getInstance().getMusicPlayerPackageName(context);
		if(StringUtils.isNull(packageName)) {
			Intent intent = new Intent(context, MusicPlayerSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return Action.CLOSE_CONTROL_PANEL;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// isMusicActive reports audio from any app, not just the chosen player, so sound from
		// another app makes this send PAUSE.
		boolean active = audioManager.isMusicActive();
		if(!active) {// play
			Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
			intent.setPackage(packageName);
			long eventtime = SystemClock.uptimeMillis();
			KeyEvent keyEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			context.sendBroadcast(intent);

			Intent intent2 = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
			intent2.setPackage(packageName);
			long eventtime2 = SystemClock.uptimeMillis();
			KeyEvent keyEvent2 = new KeyEvent(eventtime2, eventtime2, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
			intent2.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent2);
			context.sendBroadcast(intent2);

			// Set before the player has reacted; the delayed check below replaces it with the
			// observed playback state.
			setState(STATE_PLAYING);
		} else {// pause
			Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
			intent.setPackage(packageName);
			long eventtime = SystemClock.uptimeMillis();
			KeyEvent keyEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			context.sendBroadcast(intent);

			Intent intent2 = new Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
			intent2.setPackage(packageName);
			long eventtime2 = SystemClock.uptimeMillis();
			KeyEvent keyEvent2 = new KeyEvent(eventtime2, eventtime2, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
			intent2.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent2);
			context.sendBroadcast(intent2);

			setState(STATE_PAUSE);
		}
		// re-check the real playback state once the player has reacted
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				boolean active2 = audioManager.isMusicActive();
				// Each press queues its own check, so rapid presses leave several pending and the
				// last one to run decides the final state.
				if(active2) {
					setState(STATE_PLAYING);
				} else {
					setState(STATE_PAUSE);
				}
			}
		}, 2000);
		return Action.NOTHING;
	}

	@Override
	public int getDrawableId(Context context, int state) {
		// The icon shows the action on offer: while playing it shows pause, and every other state,
		// including an unset one, shows play.
		return state == STATE_PLAYING ? R.drawable.selector_ic_player_pause : R.drawable.selector_ic_player_play;
	}

	@Override
	public String getDrawableName(Context context, int state) {
		return state == STATE_PLAYING ? "selector_ic_player_pause" : "selector_ic_player_play";
	}
}
