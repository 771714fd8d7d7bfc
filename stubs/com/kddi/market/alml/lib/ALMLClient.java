/*
 * Stand-in for the au Market licence library's client and its licence server. There is no au
 * Market here, so it always refuses: bind connects (0), and authorizeLicense answers the callback
 * with the au Market connection error (-98) and no licence.
 */
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ALMLClient {
	private static final int MARKET_CONNECTION_ERROR = -98;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int result, String license, String time, Map<String, Object> map);
	}

	public int bind(Context context) {
		return 0;
	}

	public void authorizeLicense(String packageName, IALMLClientCallback callback, String seed) {
		callback.onAuthorizeLicenseResult(MARKET_CONNECTION_ERROR, null, null, new HashMap<String, Object>());
	}

	public void unbind() {
	}

	public void clearCache(Context context) {
	}
}
