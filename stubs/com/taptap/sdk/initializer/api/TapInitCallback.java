// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here).
package com.taptap.sdk.initializer.api;

public interface TapInitCallback {
	void onInitSuccess();

	void onInitFail(int code, String message);
}
