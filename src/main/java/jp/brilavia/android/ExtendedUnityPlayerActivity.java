/*
 * Extends the Unity player activity with device and platform helpers that the game calls by method
 * name. onCreate counts app starts, sets the app title from the package name, and creates the
 * DeviceUuidFactory that the id and product-name getters rely on. It then chooses two device flags
 * by matching the product name, and adds a hidden full-screen loading overlay. Other methods hand
 * work to the UI thread, and report permission results to Unity through UnitySendMessage. They
 * also capture the window to a PNG file and read system settings.
 */
package jp.brilavia.android;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class ExtendedUnityPlayerActivity extends UnityPlayerActivity {
	private static final String NUMBER_OF_STARTS = "nos";
	DeviceUuidFactory deviceUuidData;
	private FrameLayout layout;
	private RelativeLayout loadingLayout;
	private Handler mHandler;
	private Boolean isCreateShortcut = false;
	Boolean isArrowsTab13 = false;
	/**
	 * Set in onCreate from the product name; when true, GetUuid appends the extra id.
	 */
	Boolean usedExtraid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		try {
			// Loads the AsyncTask class early on the main thread; any failure here is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		Utility.SetAppTitle(getApplicationContext().getPackageName() );

		//起動回数の記録
		int nos = 1 + PreferenceManager.getDefaultSharedPreferences(this).getInt(NUMBER_OF_STARTS, 0);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(NUMBER_OF_STARTS, nos).commit();

  		// Must run before GetProductName and GetUuid, which read deviceUuidData.
  		deviceUuidData = new DeviceUuidFactory(this);
 		String productName = GetProductName();
		// find() matches anywhere in the stripped product name, so a listed name with a suffix
		// still matches.
		if(Pattern.compile("DOCOMOF02F|DOCOMOF-02F|DOCOMOFJDEV010|KDDIFJT21_jp_kdi").matcher(productName).find()){
 			Utility.DebugLog( productName + " =    arrowTab13"    );
			isArrowsTab13 = true;
		}else{
 			Utility.DebugLog( productName + " = no arrowTab13"  );
			isArrowsTab13 = false;
		}

		// Devices in this list get only the plain id from GetUuid, and all others get the id plus
		// the extra id.
		if( Pattern.compile("DOCOMOF05E|DOCOMOF-05E|fujitsuf12iru|FUJITSUFAR70B|DOCOMOF02F|DOCOMOF-02F|DOCOMOFJDEV010|KDDIFJT21_jp_kdi|DOCOMOF03G|DOCOMOF-03G|DOCOMOFJDEV025").matcher(productName).find() ){
 			Utility.DebugLog( productName + " = not usedExtraid"  );
			usedExtraid = false;
 		}else{
 			Utility.DebugLog( productName + " =    usedExtraid"  );
			usedExtraid = true;
		}
 
		mHandler = new Handler();
		layout = new FrameLayout(this);
		addContentView(layout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		loadingLayout = new RelativeLayout(this);
		// Fully transparent background, so only the centred spinner shows over the game.
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setVisibility(View.GONE);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge),
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		loadingLayout.addView(linearLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		layout.addView(loadingLayout, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utility.DebugLog("onResume()");
	}

	/**
	 * Posts to the UI thread, so the overlay can be shown from any calling thread.
	 */
	public void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugLog("showLoading now");
				loadingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugLog("hideLoading Now");
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	public void requestPermission(String str) {
		Utility.DebugLog("success_100");
		if (!hasPermission(str)) {
			// Request code 0 is the only case that onRequestPermissionsResult handles; this call
			// needs the runtime-permission API.
			requestPermissions(new String[] { str, }, 0);
			Utility.DebugLog("success_101");
		}
	}

	public boolean hasPermission(String str) {
		Utility.DebugLog("success_24");
		return getApplicationContext().checkCallingOrSelfPermission(str) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Utility.DebugLog("success_200");
		switch (requestCode) {
			case 0:
				// Only the first result is checked, and an empty result array counts as denied.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					UnityPlayer.UnitySendMessage("WebViewInterface", "OnPermit", "");
				} else {
					UnityPlayer.UnitySendMessage("WebViewInterface", "NotPermit", "");
				}
		}
	}

 	public String GetUuid() {
 		String result = deviceUuidData.getDeviceUuid();
 		if(usedExtraid){
 	 		// With id "abc" and extra id "177670" the result is "abc_177670".
 	 		result += "_" + deviceUuidData.getExtraid();
 	 	}
 		Utility.DebugLog( "uuid=>" + result  );
 		return result;
	}

	public void flushCookie() {
		CookieManager.getInstance().flush();
	}

 	public String GetProductName() {
 		return deviceUuidData.getProductName();
    }

 	public String GetIsCreateShortcut() {
 		return String.valueOf(isCreateShortcut);
    }

 	public void SaveScreenshotAsPng(String filePath) {
 		// Captures the root view of the window at its current size.
 		writeAsPng(screenshot(getWindow().getDecorView().getRootView()), filePath);
	}

	public boolean isAutoRotate() {
		// Defaults to 0 when the setting is missing, which reports no auto-rotate.
		return Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void DebugLog(String msg) {
		Utility.DebugLog(msg);
	}

	public static void DebugLog(String tag, String msg) {
		Utility.DebugLog(tag + ":" + msg);
	}

	private void ShowToast(final String msg) {
		DebugLog("toast:" + msg);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private Bitmap screenshot(View view){
		// createBitmap throws if the view has not been laid out and has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(),  Bitmap.Config.ARGB_8888 );
		view.draw( new Canvas( bitmap ) ); // Canvas を生成し直接 View に描画
		return bitmap;
	}

	private void writeAsPng(Bitmap bmp, String fileName){
		try(FileOutputStream out = new FileOutputStream(fileName);){
			final int compressVal = 100; //0~100
			// PNG is lossless, so the quality value has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, compressVal, out);
			out.flush();
			out.close();
		} catch(IOException e){
			// A failed write is only logged, and the caller gets no error.
			Utility.DebugLog("File Output Error");
		}
	}
}
