/*
 * Starts the SDK kit at most once per process, and only while consent for the current policy
 * revision is stored; without that consent bootstrap throws on every call.
 */
package com.raldetro.access;

import android.content.Context;

import com.taptap.sdk.kit.internal.TapTapKit;

final class PrivacyConsent {
	static volatile boolean sdkReady;
	private static boolean bootstrapped;

	/** Starts the TapTap kit once, and only after the engine privacy policy has been accepted. */
	static synchronized void bootstrap(Context applicationContext) throws Exception {
		if (!PrivacyPolicy.hasConsent(applicationContext)) {
			throw new IllegalStateException("Consent required");
		}
		if (bootstrapped) return;
		TapTapKit.INSTANCE.onCreate(applicationContext);
		Class.forName("com.taptap.sdk.themis.lite.ThemisLite")
				.getMethod("Register", Context.class)
				.invoke(null, applicationContext);
		Class.forName("com.taptap.sdk.themis.lite.LogUtil")
				.getMethod("init", Context.class)
				.invoke(null, applicationContext);
		// Set only after both reflective calls return, so an exception leaves it false and the
		// next call repeats every step.
		bootstrapped = true;
	}
}
