/*
 * Shows the user's point balance and opens the offer screen. Each time the fragment resumes, it
 * asks OfferLogic for the points and shows a loading text. The shared handler later replaces that
 * text with the number or a failure message. The button passes the same handler to showOffer.
 * tvMyCoins is bound in initUI and written by onResume and the handler, so it must be bound before
 * either of them runs.
 */
package com.calbevex.easycontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calbevex.controlcentre.logic.offer.OfferLogic;

public class MyCoinsFragment extends BaseFragment implements View.OnClickListener{
	
	private TextView tvMyCoins;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * results from getPoints and showOffer are handled on that thread.
	 */
	private Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case OfferLogic.IOfferLogic.GET_POINTS_SUCCESS:
			
				// The value is read as a Number and narrowed with intValue, so an Integer, a Long
				// or a Double in the bundle all work; a Double of 12.7 shows as 12.
				int points = ((Number)msg.getData().get("points")).intValue();
				tvMyCoins.setText(String.valueOf(points));
				break;

			case OfferLogic.IOfferLogic.GET_POINTS_FAILURE:
				tvMyCoins.setText(R.string.theme_my_coins_my_coins_fail);
				break;
			}
			
		}
		
	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_my_coins;
	}

	@Override
	protected void initUI() {
		tvMyCoins = (TextView)contentView.findViewById(R.id.tv_my_coin);
		contentView.findViewById(R.id.btn_get_coin).setOnClickListener(this);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		OfferLogic.getInstance(getApplicationContext()).getPoints(getApplicationContext(), handler);
		tvMyCoins.setText(R.string.theme_my_coins_my_coins_loading);
	}
	
	
	/**
	 * 获取fragment的标题
	 */
	@Override protected String getFragmentTitle(Context context) {
		return context.getString(R.string.theme_my_coins_title);
	}
	
	public static String getFragmentTag() {
		
		// The tag is the fully qualified class name, so it is the same for every instance and
		// differs from other fragment classes.
		return MyCoinsFragment.class.getName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_coin:
			OfferLogic.getInstance(getApplicationContext()).showOffer(getApplicationContext(), handler);
			break;
		}
	}

}
