// Stand-in for the Tapjoy SDK's TapjoyNotifier (balance callback), for running under Robolectric.
package com.tapjoy;

public interface TapjoyNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
