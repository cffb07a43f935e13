// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): starting the kit has nothing to
// set up.
package com.taptap.sdk.kit.internal;

import android.content.Context;

public final class TapTapKit {
	public static final TapTapKit INSTANCE = new TapTapKit();

	private TapTapKit() {
	}

	public void onCreate(Context context) {
	}
}
