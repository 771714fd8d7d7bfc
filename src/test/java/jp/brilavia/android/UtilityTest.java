/*
 * Plain JUnit checks of Utility's static helpers: package names map to app titles, and each mapped
 * title has its own public key. The hash helpers are checked against fixed values. Because
 * appTitle is static, the first test sets it itself before asserting.
 */
package jp.brilavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class UtilityTest {
	@Test
	public void packageChoosesTitleAndPublicKey() {
		Utility.appTitle = Utility.AppTitle.Max;
		// With the title at Max, GetPublicKey returns an empty string.
		assertEquals("", Utility.GetPublicKey());
		String[] packages = {"jp.brilavia.android.shogiwars", "jp.brilavia.android.ShogiWarsDevelopStaging",
				"jp.brilavia.android.doubutsu_shogiwars", "jp.brilavia.android.DoubutsuDevelopStaging"};
		Utility.AppTitle[] titles = {Utility.AppTitle.Shogiwars, Utility.AppTitle.ShogiwarsStaging,
				Utility.AppTitle.Doubutsu, Utility.AppTitle.DoubutsuStaging};
		Set<String> keys = new HashSet<>();
		for (int i = 0; i < packages.length; i++) {
			Utility.SetAppTitle(packages[i]);
			assertEquals(titles[i], Utility.GetAppTitle());
			String key = Utility.GetPublicKey();
			// Every key shares the same leading text, and the set below shows that all four keys
			// differ.
			assertTrue(key.startsWith("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"));
			keys.add(key);
		}
		assertEquals(packages.length, keys.size());
		Utility.SetAppTitle("jp.brilavia.android");
		// An unlisted package leaves the title set just before it, DoubutsuStaging.
		assertEquals(Utility.AppTitle.DoubutsuStaging, Utility.GetAppTitle());
	}

	@Test
	public void hashes() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utility.Sha1HexDigest("abc"));
		// The values fit a hash that starts at 5381 and takes each character c as h*33+c:
		// 5381*33+97 = 177670.
		assertEquals(177670, Utility.SimpleSha("a"));
		assertEquals(5381, Utility.SimpleSha(""));
		int longHash = Utility.SimpleSha("0123456789".repeat(100));
		// Even a 1000-character input stays within 24 bits.
		assertTrue(longHash >= 0 && longHash <= 0xFFFFFF);
	}
}
