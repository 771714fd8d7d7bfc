/*
 * The start: Robolectric plays Android and launches the manifest's launcher activity, the device
 * gives its ANDROID_ID, and the game makes its first calls. Run: mvn -q test -Dtest=Start
 */
package jp.brilavia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import jp.brilavia.lib.ausmartpass.AuSmartPass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ExtendedUnityPlayerActivity activity = (ExtendedUnityPlayerActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("package " + activity.getPackageName());
		System.out.println("GetUuid " + activity.GetUuid());
		System.out.println("GetProductName " + activity.GetProductName());
		System.out.println("AuSmartPass.getEnable " + new AuSmartPass(activity).getEnable());
	}
}
