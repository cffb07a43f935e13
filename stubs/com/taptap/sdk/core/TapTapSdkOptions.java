// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): the options that init takes;
// the stand-in's init needs none of them.
package com.taptap.sdk.core;

public final class TapTapSdkOptions {
	/**
	 * Drops every argument and setting, unlike the real options.
	 */
	public TapTapSdkOptions(String clientId, String clientToken, int region) {
	}

	public void setEnableLog(boolean enableLog) {
	}

	public void setScreenOrientation(int screenOrientation) {
	}
}
