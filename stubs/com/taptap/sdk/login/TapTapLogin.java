// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): sign-in makes a local account
// current and answers on the main looper, with success unless a test's own call has set otherwise.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public final class TapTapLogin {
	/** Set only by a test: a failure fails the next sign-ins; cancelled cancels them. */
	public static TapTapException failure;
	public static boolean cancelled;
	private static TapTapAccount current;

	private TapTapLogin() {
	}

	/**
	 * Ignores the activity and scopes and shows no sign-in screen; success makes an account with a
	 * random id.
	 */
	public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
		TapTapException error = failure;
		boolean cancel = cancelled;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (error != null) {
				callback.onFail(error);
			} else if (cancel) {
				callback.onCancel();
			} else {
				current = new TapTapAccount(UUID.randomUUID().toString());
				callback.onSuccess(current);
			}
		});
	}

	public static TapTapAccount getCurrentTapAccount() {
		return current;
	}

	public static void logout() {
		current = null;
	}
}
