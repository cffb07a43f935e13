// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): its log has nothing to set up.
package com.taptap.sdk.themis.lite;

import android.content.Context;

public final class LogUtil {
	private LogUtil() {
	}

	public static void init(Context context) {
	}
}
