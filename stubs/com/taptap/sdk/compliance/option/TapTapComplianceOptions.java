// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): the compliance options that
// init takes.
package com.taptap.sdk.compliance.option;

public final class TapTapComplianceOptions {
	final boolean showSwitchAccount;
	final boolean useAgeRange;

	public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
		this.showSwitchAccount = showSwitchAccount;
		this.useAgeRange = useAgeRange;
	}
}
