/*
 * Synchronous loopj HTTP client whose failure hook always returns null.
 */
package com.calbevex.controlcentre.utils;

public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {
	@Override
	public String onRequestFailed(Throwable error, String content) {
		return null;
	}
}
