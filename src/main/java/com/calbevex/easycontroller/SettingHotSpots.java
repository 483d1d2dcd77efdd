/*
 * Edits where the hidden bar sits: which edge (left, right or bottom), its alignment along that
 * edge, its width percentage and its height. Alignment is stored as a Gravity constant. Left and
 * right edges use TOP, CENTER_VERTICAL and BOTTOM; the bottom edge uses LEFT, CENTER_HORIZONTAL
 * and RIGHT. The same buttons rb_1 to rb_3 are relabelled for each edge. Edge and alignment
 * changes are saved and restart the service. Seek bar changes are saved while dragging and
 * broadcast HIDDEN_BAR_CHANGED when the touch ends.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.ui.HiddenBar;

public class SettingHotSpots extends BaseActivity{
	
	private Handler handler = new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_hotspots);
		
		// 显示当前位置
		int location = ControlCentreLogic.getInstance().getLocation(getApplicationContext());
		// Stays 0 when the stored location matches none of the three constants.
		int rbLocation = 0;
		switch (location) {
		case ControlCentreLogic.LOCATION_LEFT:
			rbLocation = R.id.rb_location_left;
			break;
		case ControlCentreLogic.LOCATION_RIGHT:
			rbLocation = R.id.rb_location_right;
			break;
		case ControlCentreLogic.LOCATION_BOTTOM:
			rbLocation = R.id.rb_location_bottom;
			break;
		}
		
		RadioGroup rgLocation = (RadioGroup) findViewById(R.id.rg_location);
		// The check happens before the listener is attached, so showing the stored edge does not
		// save it or restart the service.
		rgLocation.check(rbLocation);
		
		// 监控位置变化，保存设置
		rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int selectedId) {
				int location = 0;
				int align = HiddenBar.getAlign(getApplicationContext(), 0);
				switch (selectedId) {
				case R.id.rb_location_left:
					location = ControlCentreLogic.LOCATION_LEFT;
					// Keeps the bar's relative place when switching to a vertical edge:
					// CENTER_HORIZONTAL becomes CENTER_VERTICAL, LEFT becomes TOP and RIGHT
					// becomes BOTTOM. A value that is already vertical passes through unchanged,
					// so moving from left to right keeps TOP.
					switch(align) {
					case Gravity.CENTER_HORIZONTAL:
						align = Gravity.CENTER_VERTICAL;
						break;
					case Gravity.LEFT:
						align = Gravity.TOP;
						break;
					case Gravity.RIGHT:
						align = Gravity.BOTTOM;
						break;
					}
					break;
				case R.id.rb_location_right:
					location = ControlCentreLogic.LOCATION_RIGHT;
					switch(align) {
					case Gravity.CENTER_HORIZONTAL:
						align = Gravity.CENTER_VERTICAL;
						break;
					case Gravity.LEFT:
						align = Gravity.TOP;
						break;
					case Gravity.RIGHT:
						align = Gravity.BOTTOM;
						break;
					}
					break;
				case R.id.rb_location_bottom:
					location = ControlCentreLogic.LOCATION_BOTTOM;
					// Reverse mapping for the bottom edge. For example, TOP on the left edge
					// becomes LEFT, so the checked rb_1 still means the start of the edge.
					switch(align) {
					case Gravity.CENTER_VERTICAL:
						align = Gravity.CENTER_HORIZONTAL;
						break;
					case Gravity.TOP:
						align = Gravity.LEFT;
						break;
					case Gravity.BOTTOM:
						align = Gravity.RIGHT;
						break;
					}
					break;
				}
				//保存位置设置
				ControlCentreLogic.getInstance().setLocation(getApplicationContext(), location);
				//保存对齐方向
				HiddenBar.setAlign(getApplicationContext(), align);
				// Only the labels change. The checked alignment button stays the same, which
				// matches the converted gravity.
				updateAlignRadio(location);
				
				//重新启动Service
				Intent intent = new Intent(getApplicationContext(),ControlCentreService.class);
				// The service is stopped before it is started, so the next start creates it anew
				// with the saved settings. The extra is added after the stop because only the
				// start intent needs it.
				stopService(intent);
				intent.putExtra("enter_activity", true);
				startService(intent);
				
			}
		});
		
		// 显示对齐方向
		RadioGroup rgAlign = (RadioGroup) findViewById(R.id.rg_align);
		int align = HiddenBar.getAlign(getApplicationContext(), location);
		// The bottom edge reads horizontal gravities and the side edges read vertical ones. A
		// stored gravity from the other axis leaves no button checked.
		if (location == ControlCentreLogic.LOCATION_BOTTOM) {
			switch (align) {
			case Gravity.CENTER_HORIZONTAL:
				rgAlign.check(R.id.rb_2);
				break;
			case Gravity.LEFT:
				rgAlign.check(R.id.rb_1);
				break;
			case Gravity.RIGHT:
				rgAlign.check(R.id.rb_3);
				break;
			}
		} else {
			switch (align) {
			case Gravity.CENTER_VERTICAL:
				rgAlign.check(R.id.rb_2);
				break;
			case Gravity.TOP:
				rgAlign.check(R.id.rb_1);
				break;
			case Gravity.BOTTOM:
				rgAlign.check(R.id.rb_3);
				break;
			}
		}
		//根据位置，更改对齐方式标签的文本
		updateAlignRadio(location);
		
		// 监控对齐方向变化
		rgAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int selectedId) {
				
				// The location is read back from storage rather than from a local variable, so it
				// reflects an edge change saved earlier by the location listener.
				int location = ControlCentreLogic.getInstance().getLocation(getApplicationContext());
				int align = 0;
				switch (selectedId) {
				case R.id.rb_1:
					// rb_1, rb_2 and rb_3 mean the start, centre and end of the current edge. An
					// id outside these three leaves align at 0, and that value is saved.
					align = location == ControlCentreLogic.LOCATION_BOTTOM ? Gravity.LEFT : Gravity.TOP; 
					break;
				case R.id.rb_2:
					align = location == ControlCentreLogic.LOCATION_BOTTOM ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
					break;
				case R.id.rb_3:
					align = location == ControlCentreLogic.LOCATION_BOTTOM ? Gravity.RIGHT : Gravity.BOTTOM;
				}
				
				HiddenBar.setAlign(getApplicationContext(), align);
				
				//重新启动Service
				Intent intent = new Intent(getApplicationContext(),ControlCentreService.class);
				stopService(intent);
				intent.putExtra("enter_activity", true);
				startService(intent);
				
			}
		});
		
		// 显示隐藏栏宽度比例
		SeekBar sbHiddenBarWidth = (SeekBar) findViewById(R.id.sb_hidden_bar_width);
		sbHiddenBarWidth.setMax(100);
		// Progress 0–100 maps to a width fraction of 0.0–1.0; the cast truncates, so a stored
		// 0.357 shows as 35.
		sbHiddenBarWidth.setProgress((int)(HiddenBar.getWidthPercent(getApplicationContext()) * 100));
		
		// 设置SeekeBar更改监听器
		sbHiddenBarWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The service is told once, when the drag ends. The values were already saved step by
			// step in onProgressChanged.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//发送消息给service，让他改变隐藏栏
				sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.HIDDEN_BAR_CHANGED"));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// The fromUser guard keeps the setProgress call made during setup from writing the
				// value back.
				if (fromUser) {
					float percent = ((float)progress)/100;
					HiddenBar.setWidthPercent(getApplicationContext(), percent);
				}
				
			}
		});
		
		// 显示隐藏栏高度
		SeekBar sbHiddenBarHeight = (SeekBar) findViewById(R.id.sb_hidden_bar_height);
		// The bar is offset by the minimum height. For example, with min 20, max 80 and height 50,
		// the bar's max is 60 and its progress is 30; onProgressChanged adds the 20 back, so 30
		// saves 50.
		sbHiddenBarHeight.setMax(HiddenBar.getMaxHeight(getApplicationContext()) - HiddenBar.getMinHeight(getApplicationContext()));
		sbHiddenBarHeight.setProgress(HiddenBar.getHeight(getApplicationContext()) - HiddenBar.getMinHeight(getApplicationContext()));
		sbHiddenBarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//发送消息给service，让他改变隐藏栏
				sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.HIDDEN_BAR_CHANGED"));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				if (fromUser) {
					int height = HiddenBar.getMinHeight(getApplicationContext()) + progress;
					HiddenBar.setHeight(getApplicationContext(), height);
				}
				
			}
		});
		
	};
	
	/**
	 * 根据位置，更改对齐方式标签的文本
	 * @param location
	 */
	private void updateAlignRadio(int location) {
		RadioButton rb_1 = (RadioButton) findViewById(R.id.rb_1);
		RadioButton rb_2 = (RadioButton) findViewById(R.id.rb_2);
		RadioButton rb_3 = (RadioButton) findViewById(R.id.rb_3);
		// A location matching none of the constants leaves the labels as they are.
		switch (location) {
		case ControlCentreLogic.LOCATION_LEFT:
		case ControlCentreLogic.LOCATION_RIGHT:
			rb_1.setText(R.string.setting_align_top);
			rb_2.setText(R.string.setting_align_centre);
			rb_3.setText(R.string.setting_align_bottom);
			break;

		case ControlCentreLogic.LOCATION_BOTTOM:
			rb_1.setText(R.string.setting_align_left);
			rb_2.setText(R.string.setting_align_centre);
			rb_3.setText(R.string.setting_align_right);
			break;

		}
	}
	
	/**
	 * Cleared by the back key, so the onStop that follows going back to the previous screen skips
	 * the exit broadcast, then it resets to true.
	 */
	private boolean exitActivity = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity = false;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		boolean controlCentreEnable = ControlCentreLogic.getInstance().isControlCentreEnabled(getApplicationContext());
		if (controlCentreEnable) {
			Intent i = new Intent(getApplicationContext(), ControlCentreService.class);
			i.putExtra("enter_activity", true);
			startService(i);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (exitActivity) {
			sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.EXIT_ACTIVITY"));
		} else {
			exitActivity = true;
		}
	}
	
}
