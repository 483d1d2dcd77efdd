/*
 * Binds a seek bar to the music stream volume once, at construction. The bar's range runs from 0
 * to the stream's maximum, so each progress step maps onto one volume step.
 */
package com.calbevex.controlcentre.model;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * A seek bar over the music volume: it shows the current level and a drag sets it.
 */
public class VolumeControlAction {

	public VolumeControlAction(Context context, SeekBar seekBar) {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only a user's drag writes the volume; progress set from code is ignored. Flags 0
				// changes the volume without showing the system volume UI.
				if (fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
