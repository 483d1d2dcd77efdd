/*
 * Implements the offer interface on top of the Tapjoy SDK. init connects with a credential pair
 * chosen from the app's package name, and the points calls pass SDK callbacks on to the caller's
 * Handler. init must run first, because the other methods fetch the SDK singleton with
 * getTapjoyConnectInstance. Each point result is sent as a Message whose Bundle holds
 * "currency_name" and "points" on success, or "error" on failure.
 */
package com.calbevex.controlcentre.logic.offer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Hashtable;

public class TapJoyOfferLogic implements OfferLogic.IOfferLogic {

	/**
	 * The handler argument is not used here, so the null passed by OfferLogic.getInstance is
	 * accepted. Package names are checked in pairs, and each pair selects one credential set. Any
	 * package that matches no pair falls back to the same set as the first pair.
	 */
	@Override
	public void init(Context context, final Handler handler) {
		TapjoyLog.enableLogging(true);
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		connectFlags.put("enable_logging", "true");
		String appID;
		String secretKey;
		if (context.getPackageName().equals("com.calbevex.assistivetouch") || context.getPackageName().equals("com.calbevex.easytouch")) {
			appID = "YOUR_TAPJOY_APP_ID_DEFAULT";
			secretKey = "YOUR_TAPJOY_SECRET_KEY_DEFAULT";
		} else if (context.getPackageName().equals("com.calbevex.assistivetouch.holo") || context.getPackageName().equals("com.calbevex.easytouch.holo")) {
			appID = "YOUR_TAPJOY_APP_ID_HOLO";
			secretKey = "YOUR_TAPJOY_SECRET_KEY_HOLO";
		}else if (context.getPackageName().equals("com.calbevex.assistivetouch.pink") || context.getPackageName().equals("com.calbevex.easytouch.pink")) {
			appID = "YOUR_TAPJOY_APP_ID_PINK";
			secretKey = "YOUR_TAPJOY_SECRET_KEY_PINK";
		}else if (context.getPackageName().equals("com.calbevex.easycontroller") || context.getPackageName().equals("com.calbevex.controlcentre")) {
			appID = "YOUR_TAPJOY_APP_ID_CONTROLLER";
			secretKey = "YOUR_TAPJOY_SECRET_KEY_CONTROLLER";
		} else {
			appID = "YOUR_TAPJOY_APP_ID_DEFAULT";
			secretKey = "YOUR_TAPJOY_SECRET_KEY_DEFAULT";
		}
		
		TapjoyConnect.requestTapjoyConnect(context, appID, secretKey, connectFlags);
	}
	
	/**
	 * The result arrives later through the notifier callbacks, not as a return value. The handler
	 * receives GET_POINTS_SUCCESS with the currency name and total, or GET_POINTS_FAILURE with the
	 * error text.
	 */
	@Override
	public void getPoints(Context context, final Handler handler) {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() { 
			@Override
			public void  getUpdatePoints(String currencyName, int pointTotal) {
				Message msg = handler.obtainMessage();
				msg.what = OfferLogic.IOfferLogic.GET_POINTS_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putString("currency_name", currencyName);
				bundle.putInt("points", pointTotal);
				msg.setData(bundle);
				msg.sendToTarget();
			}

			@Override
			public void  getUpdatePointsFailed(String error) {
				Message msg = handler.obtainMessage();
				msg.what = OfferLogic.IOfferLogic.GET_POINTS_FAILURE;
				Bundle bundle = new Bundle();
				bundle.putString("error", error);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Follows the same message pattern as getPoints, using the SPEND codes. On success, "points"
	 * carries the pointTotal the SDK reports, not the amount argument.
	 */
	@Override
	public void spendPoints(int amount, Context context, final Handler handler) {
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, new TapjoySpendPointsNotifier() {
			public void getSpendPointsResponseFailed(String error) {
				Message msg = handler.obtainMessage();
				msg.what = SPEND_POINTS_FAILURE;
				Bundle bundle = new Bundle();
				bundle.putString("error", error);
				msg.setData(bundle);
				msg.sendToTarget();
			}
			public void getSpendPointsResponse(String currencyName, int pointTotal) {
				Message msg = handler.obtainMessage();
				msg.what = SPEND_POINTS_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putString("currency_name", currencyName);
				bundle.putInt("points", pointTotal);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void awardPoints(int amount, Context context, final Handler handler) {
	}

	/**
	 * Opens the SDK's offer wall; the handler is not used and no message is sent.
	 */
	@Override
	public void showOffer(Context context, Handler handler) {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

}
