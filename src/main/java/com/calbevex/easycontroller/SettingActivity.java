/*
 * Runs the main settings screen. It turns the control centre service on or off, picks the music
 * player, shows the swipe tip on first launch only, and sends rows to other screens, a feedback
 * email or the store page. Whenever the activity starts and the feature is enabled, it starts the
 * service with the "enter_activity" extra. On stop it broadcasts EXIT_ACTIVITY, except once after
 * opening the hot spot settings, which the exitActivity flag marks.
 */
package com.calbevex.easycontroller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbevex.controlcentre.logic.ControlCentreLogic;
import com.calbevex.controlcentre.utils.Config;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private Handler handler = new Handler();
	/**
	 * True by default. Only opening SettingHotSpots clears it, so the next onStop skips the exit
	 * broadcast and then sets it back to true.
	 */
	private boolean exitActivity = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// 打开service
		boolean controlCentreEnable = ControlCentreLogic.getInstance().isControlCentreEnabled(getApplicationContext());
		// onStart runs after onCreate and sends the same start intent again; calling startService
		// on a running service only delivers another start command.
		if (controlCentreEnable) {
			Intent i = new Intent(getApplicationContext(), ControlCentreService.class);
			i.putExtra("enter_activity", true);
			startService(i);
		}

		//注册控制中心启用/关闭的监听器
		CheckBox cbControlCentreEnabled = (CheckBox) findViewById(R.id.cb_controlcentre_enabled);
		// The saved state is applied before the listener is attached, so showing it does not write
		// the setting back or restart the service.
		cbControlCentreEnabled.setChecked(controlCentreEnable);
		cbControlCentreEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton controlCentreEnabledCb, boolean ischecked) {
				// The setting is saved before the service is started or stopped. stopService only
				// needs the component, so the extra is added only on the start path.
				ControlCentreLogic.getInstance().setControlCentreEnabled(getApplicationContext(), ischecked);
				Intent i = new Intent(getApplicationContext(), ControlCentreService.class);
				if (ischecked) {
				    i.putExtra("enter_activity", true);
					startService(i);
				}
				else {
					stopService(i);
				}
			}
		});
		
		RadioGroup rgMusicPlayer = (RadioGroup) findViewById(R.id.rg_mp);
		int musicPlayer = ControlCentreLogic.getInstance().getMusicPlayer(getApplicationContext());
		// Any stored value other than MP_INTERNAL checks the third-party button.
		if (musicPlayer == ControlCentreLogic.MP_INTERNAL) {
			rgMusicPlayer.check(R.id.rb_mp_internal);
		} else {
			rgMusicPlayer.check(R.id.rb_mp_third_part);
		}
		// The listener is attached after the initial check, so restoring the stored player does
		// not send the change broadcast.
		rgMusicPlayer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (R.id.rb_mp_internal == checkedId) {
					ControlCentreLogic.getInstance().setMusicPlayer(getApplicationContext(), ControlCentreLogic.MP_INTERNAL);
				} else if (R.id.rb_mp_third_part == checkedId) {
					ControlCentreLogic.getInstance().setMusicPlayer(getApplicationContext(), ControlCentreLogic.MP_THIRD_PART);
				}
				//发送广播，通知更新音乐播放
				sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.ACTION_MEDIA_PLAYER_CHANGED"));
			}
		});
		
		// 第一次进入时显示一个提示
		boolean showSwipeTips = Config.getDefaultSharedPreferences(getApplicationContext()).getBoolean("show_swipe_tips", true);
		// The default of true makes the first launch keep the tip visible and flip the flag.
		// commit writes it synchronously, so every later onCreate hides lay_tips.
		if (showSwipeTips) {
			Config.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("show_swipe_tips", false).commit();
		} else {
			findViewById(R.id.lay_tips).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.lay_setting_hot_spots:
				// Only this row clears exitActivity. The other rows start activities normally, so
				// this activity's onStop still sends the exit broadcast for them.
				exitActivity = false;
				startActivity(new Intent(getApplicationContext(), SettingHotSpots.class));
				break;
			
			case R.id.lay_setting_music_folders:
				startActivity(new Intent(getApplicationContext(), MusicFolderSelectionActivity.class));
				break;
				
				
			case R.id.lay_setting_feedback:
				
				try {
					
					// The body is two blank lines, then "From app:" followed by the package name.
					StringBuilder msg = new StringBuilder("\n\nFrom app:")
						.append(getApplicationContext().getPackageName());
					
					Intent emailClient = new Intent(android.content.Intent.ACTION_SEND);
					
					
					String subject = "";
					String[] to = new String[]{"feedback@studio.example"};
					
					//添加收件人邮箱
					emailClient.putExtra(Intent.EXTRA_SUBJECT, subject);
					emailClient.putExtra(Intent.EXTRA_TEXT, msg.toString());
					emailClient.putExtra(Intent.EXTRA_EMAIL, to);
					
		        	// The message/rfc822 type limits the handlers to email apps. If none exists,
		        	// startActivity throws and the catch shows a toast.
		        	emailClient.setType("message/rfc822");
		        	
		        	startActivity(emailClient);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.toast_error_no_email_client, Toast.LENGTH_SHORT).show();
				}
	        	
	        	break;
	        	
			case R.id.lay_setting_rate:
				
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The market: URI only resolves when a store app is installed; otherwise
					// startActivity throws and the long toast is shown.
					i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.toast_error_no_market_client), Toast.LENGTH_LONG).show();
				}
	        	
	        	break;
	        	
			case R.id.lay_setting_about_us:
				
				startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
				break;
	        	
		}
		
	}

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
		// Sends EXIT_ACTIVITY on a normal stop. When the flag was cleared, it skips the broadcast
		// once and resets the flag for the next stop.
		if (exitActivity) {
			sendBroadcast(new Intent("com.calbevex.controlcentre.ControlCentreService.EXIT_ACTIVITY"));
		} else {
			exitActivity = true;
		}
	}
	


	
}
