/*
 * Shows the static about-us layout and inherits all other behaviour from BaseActivity.
 */
package com.calbevex.easycontroller;

import android.os.Bundle;

public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}
}
