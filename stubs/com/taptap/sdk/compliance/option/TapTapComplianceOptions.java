// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): the compliance options that
// init takes; the stand-in needs none of them.
package com.taptap.sdk.compliance.option;

public final class TapTapComplianceOptions {
	/**
	 * Ignores both flags, unlike the real options.
	 */
	public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
	}
}
