/*
 * Robolectric tests showing that AuSmartPass stays disabled after construction with the
 * application context. It also stays disabled when its private licence callback reports result 0
 * with an unverified licence string.
 */
package jp.brilavia.lib.ausmartpass;

import static org.junit.Assert.assertFalse;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuSmartPassTest {
	@Test
	public void refusedLicenceLeavesItDisabled() {
		assertFalse(new AuSmartPass(RuntimeEnvironment.getApplication()).getEnable());
	}

	@Test
	public void successCodeWithUnverifiedLicenceLeavesItDisabled() {
		AuSmartPass pass = new AuSmartPass(RuntimeEnvironment.getApplication());
		// The callback is fetched by reflection so the test can feed it a result directly.
		ALMLClient.IALMLClientCallback callback = ReflectionHelpers.getField(pass, "mAlmlCallback");
		Map<String, Object> member = new HashMap<>();
		member.put("apassStatus", 1);
		callback.onAuthorizeLicenseResult(0, "AAAAAAAAAAAA", "1400000000", member);
		assertFalse(pass.getEnable());
	}
}
