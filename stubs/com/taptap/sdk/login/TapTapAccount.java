// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): a signed-in account.
package com.taptap.sdk.login;

public final class TapTapAccount {
	private final String openId;

	TapTapAccount(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
