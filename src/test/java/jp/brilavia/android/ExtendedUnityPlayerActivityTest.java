/*
 * Robolectric tests that run ExtendedUnityPlayerActivity through its lifecycle and check what it
 * sets up and exposes: a start counter in default shared preferences, a device id built from
 * ANDROID_ID and kept across restarts, product strings stripped of certain characters, a loading
 * overlay, permission handling reported to the game, screenshots, auto-rotate and debug logging.
 * newProcess clears the static fields before each test. The id test also calls it in the middle to
 * act as a restart, while preferences and files kept in the same test survive. Most tests get
 * their activity from start().
 */
package jp.brilavia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerActivityTest {
	/**
	 * Camera is a runtime permission that Robolectric reports as not granted until
	 * grantPermissions is called.
	 */
	private static final String PERMISSION = Manifest.permission.CAMERA;
	private Context context;

	@Before
	public void newProcess() {
		// DeviceUuidFactory and Utility keep their values in static fields for the life of the process.
		DeviceUuidFactory.uuid = null;
		DeviceUuidFactory.extraid = null;
		DeviceUuidFactory.productName = null;
		Utility.appTitle = Utility.AppTitle.Max;
		Utility.isDEBUG = false;
		// A fixed ANDROID_ID gives a known prefix for the device id checked below.
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
	}

	/**
	 * setup() drives create through resume. Each call makes a new activity that shares the same
	 * application, preferences and files.
	 */
	private ExtendedUnityPlayerActivity start() {
		return Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup().get();
	}

	/**
	 * Expects the activity's content root to be a ViewGroup whose first child is the loading
	 * overlay.
	 */
	private View overlay(ExtendedUnityPlayerActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void startCountsStartsSetsTitleAndAddsHiddenOverlay() {
		ExtendedUnityPlayerActivity activity = start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The count lives in preferences, so the second start in this test reads 1 and stores 2.
		assertEquals(1, prefs.getInt("nos", 0));
		assertTrue(overlay(activity) instanceof RelativeLayout);
		assertEquals(View.GONE, overlay(activity).getVisibility());
		// "jp.brilavia.android" is not one of the title packages, so the title stays at Max as set
		// by newProcess.
		assertEquals("jp.brilavia.android", Utility.packageName);
		assertEquals(Utility.AppTitle.Max, Utility.GetAppTitle());
		start();
		assertEquals(2, prefs.getInt("nos", 0));
	}

	@Test
	public void uuidIsIdAndExtraIdKeptInDeviceIdFile() {
		String uuid = start().GetUuid();
		// The id is the ANDROID_ID, an underscore, then one to eight digits, for example
		// abc123_4711.
		assertTrue(uuid, uuid.matches("abc123_\\d{1,8}"));
		newProcess();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		// After the static reset and a new ANDROID_ID the old id still comes back, so it is read
		// from what the first start saved, not rebuilt.
		assertEquals(uuid, start().GetUuid());
	}

	@Test
	public void listedDeviceGetsPlainId() {
		// This brand and product pair gets the bare ANDROID_ID with no underscore and digits.
		ShadowBuild.setBrand("DOCOMO");
		ShadowBuild.setProduct("F-05E");
		assertEquals("abc123", start().GetUuid());
	}

	@Test
	public void productNameAndOsVersionLoseListedCharacters() {
		ShadowBuild.setBrand("a&b<c>d\"e'f\ng\th.i j");
		ShadowBuild.setProduct("k\u3000l\\m/n");
		ShadowBuild.setVersionRelease("1 4.0/2");
		ExtendedUnityPlayerActivity activity = start();
		// The name is brand then product with &, <, >, quotes, newline, tab, dot, space,
		// ideographic space, backslash and slash removed, leaving abcdefghij plus klmn.
		assertEquals("abcdefghijklmn", activity.GetProductName());
		// From "1 4.0/2" the space, dot and slash go, giving 1402.
		assertEquals("1402", activity.deviceUuidData.getProductStatus());
	}

	@Test
	public void loadingOverlayShowsAndHidesFromAnotherThread() throws Exception {
		ExtendedUnityPlayerActivity activity = start();
		runOnOtherThread(activity::showLoading);
		assertEquals(View.VISIBLE, overlay(activity).getVisibility());
		runOnOtherThread(activity::hideLoading);
		assertEquals(View.GONE, overlay(activity).getVisibility());
	}

	/**
	 * Joining the thread and then idling the main looper lets anything the call posted to the main
	 * thread run before the visibility check.
	 */
	private void runOnOtherThread(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void permissionIsAskedOnlyWhenNotGranted() {
		ExtendedUnityPlayerActivity activity = start();
		// A request is made only while the permission is missing, and it uses request code 0.
		assertFalse(activity.hasPermission(PERMISSION));
		activity.requestPermission(PERMISSION);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
		activity = start();
		assertTrue(activity.hasPermission(PERMISSION));
		activity.requestPermission(PERMISSION);
		// Once the application holds the permission, a new activity's request asks for nothing.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void permissionAnswerForCodeZeroGoesToTheGame() {
		ExtendedUnityPlayerActivity activity = start();
		String[] permissions = {PERMISSION};
		// Code 0 with a granted first result sends OnPermit. A denial or an empty result array
		// sends NotPermit. Code 1 sends nothing, so three messages are logged.
		activity.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(0, permissions, new int[0]);
		activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			sent.add(item.msg);
		}
		assertEquals(Arrays.asList("WebViewInterface.OnPermit()", "WebViewInterface.NotPermit()",
				"WebViewInterface.NotPermit()"), sent);
	}

	@Test
	public void screenshotIsPngOfTheWindowAndFailedWriteIsOnlyLogged() throws Exception {
		ExtendedUnityPlayerActivity activity = start();
		File file = new File(context.getCacheDir(), "shot.png");
		// The PNG is expected to match the decor view's size pixel for pixel.
		activity.SaveScreenshotAsPng(file.getPath());
		BufferedImage image = ImageIO.read(file);
		View window = activity.getWindow().getDecorView();
		assertTrue(window.getWidth() > 0);
		assertEquals(window.getWidth(), image.getWidth());
		assertEquals(window.getHeight(), image.getHeight());
		// The parent path is a file, so the write fails, and the call must return without
		// throwing.
		activity.SaveScreenshotAsPng(new File(file, "under-a-file.png").getPath());
	}

	@Test
	public void autoRotateFollowsTheSystemSetting() {
		ExtendedUnityPlayerActivity activity = start();
		// The system setting is read on each call: unset counts as off and 1 as on.
		assertFalse(activity.isAutoRotate());
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertTrue(activity.isAutoRotate());
	}

	@Test
	public void debugLogWritesOnlyWhileDebug() {
		// Logs nothing while isDEBUG is false; once it is true, the two-argument form logs
		// "tag:shown" under the tag AndroidLog.
		ExtendedUnityPlayerActivity.DebugLog("hidden");
		Utility.isDEBUG = true;
		ExtendedUnityPlayerActivity.DebugLog("tag", "shown");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AndroidLog");
		assertEquals(1, logs.size());
		assertEquals("tag:shown", logs.get(0).msg);
	}
}
