// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): startup allows play (500) on the
// main looper; a test's own call may send a later code while playing, until exit.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class TapTapCompliance {
	private static TapTapComplianceCallback callback;
	private static String player;

	private TapTapCompliance() {
	}

	public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
		callback = complianceCallback;
	}

	public static void startup(Activity activity, String openId) {
		// Allows play at once, with no identity or age check and no screen, unlike the real SDK.
		player = openId;
		send(500);
	}

	/** Answers the registered callback with a code, as TapTap does while its player plays. */
	public static void send(int code) {
		TapTapComplianceCallback target = callback;
		if (player == null || target == null) return;
		new Handler(Looper.getMainLooper()).post(() -> target.onComplianceResult(code, new HashMap<>()));
	}

	public static void exit() {
		player = null;
	}
}
