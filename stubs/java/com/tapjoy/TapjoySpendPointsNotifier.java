// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (spend callback), for running under
// Robolectric.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
