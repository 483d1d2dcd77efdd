// Stand-in for the Tapjoy SDK's TapjoyLog, for running under Robolectric. It logs nothing.
package com.tapjoy;

public class TapjoyLog {

	public static void enableLogging(boolean enable) {
	}
}
