// Stand-in for the TapTap SDK (a sign-in service, not rebuilt here): receives compliance codes.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
	void onComplianceResult(int code, Map<String, Object> extra);
}
