// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): its crash reporter has
// nothing to register.
package com.taptap.sdk.themis.lite;

import android.content.Context;

public final class ThemisLite {
	private ThemisLite() {
	}

	public static void Register(Context context) {
	}
}
