// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): init answers the callbacks added
// by then on the main looper, with success unless a test's own call has set otherwise.
package com.taptap.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TapTapSdk {
	/** Set only by a test: false leaves init unanswered; a failCode other than 0 fails it. */
	public static boolean answers = true;
	public static int failCode;
	private static final List<TapInitCallback> callbacks = new CopyOnWriteArrayList<>();

	private TapTapSdk() {
	}

	/**
	 * Ignores the context and both options and never contacts TapTap, whereas the real init sets
	 * up the SDK from them.
	 */
	public static void init(Context context, TapTapSdkOptions options, TapTapComplianceOptions... compliance) {
		if (!answers) return;
		int code = failCode;
		new Handler(Looper.getMainLooper()).post(() -> {
			for (TapInitCallback callback : callbacks) {
				if (code == 0) callback.onInitSuccess();
				else callback.onInitFail(code, "init failed");
			}
		});
	}

	public static void addInitCallback(TapInitCallback callback) {
		callbacks.add(callback);
	}

	public static void removeInitCallback(TapInitCallback callback) {
		callbacks.remove(callback);
	}
}
