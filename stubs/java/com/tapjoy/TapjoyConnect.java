// Stand-in for the Tapjoy SDK's TapjoyConnect (offer wall and virtual coins), for running under
// Robolectric. No network and no offers: the balance starts at 0 and only a test may set it.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

	private static final String CURRENCY_NAME = "coins";

	private static TapjoyConnect instance;

	private static int tapPoints = 0;

	private TapjoyConnect() {
	}

	/**
	 * Ignores all arguments; the real SDK connects with the app id and secret key.
	 */
	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	/** Returns null until requestTapjoyConnect has been called. */
	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Test hook only: sets the coin balance. No app code calls this. */
	public static synchronized void setTapPointsForTest(int points) {
		tapPoints = points;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		int total;
		synchronized (TapjoyConnect.class) {
			total = tapPoints;
		}
		// Calls back at once; the real SDK calls back after a network request.
		notifier.getUpdatePoints(CURRENCY_NAME, total);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int total;
		synchronized (TapjoyConnect.class) {
			if (amount < 0 || amount > tapPoints) {
				total = -1;
			} else {
				tapPoints -= amount;
				total = tapPoints;
			}
		}
		if (total < 0) {
			notifier.getSpendPointsResponseFailed("Balance too low to spend " + amount + " " + CURRENCY_NAME);
		} else {
			notifier.getSpendPointsResponse(CURRENCY_NAME, total);
		}
	}

	/** The stand-in has no offers, so nothing is shown. */
	public void showOffers() {
	}
}
