/*
 * Base activity that forwards resume and pause to MobclickAgent, each after the framework's own
 * handling in super.
 */
package com.calbevex.easycontroller;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports each activity's resume and pause to the analytics agent.
 */
public class UmengActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
