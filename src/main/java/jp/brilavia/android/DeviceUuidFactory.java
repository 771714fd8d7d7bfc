/*
 * Builds and caches the device identifiers and product strings for the app. The first constructor
 * call loads two values into static fields, using the "device_id.xml" preferences or creating and
 * saving them, so every later instance and getter reads the same pair for the life of the process.
 * The id comes from the system ANDROID_ID, and the extra id is a hash of a random UUID. Product
 * name and OS release are read from Build, with listed punctuation and whitespace characters
 * stripped.
 */
package jp.brilavia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUuidFactory {
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	protected static final String PREFS_DEVICE_ID_EXTRA = "device_id_extra";
	/**
	 * Static and volatile, so the values are shared by all instances and the unlocked null check
	 * below sees a completed write.
	 */
	protected static volatile String uuid;
	protected static volatile String extraid;
	protected static String productName;

 	public DeviceUuidFactory(Context context) {
		// Double-checked locking: the outer test skips the lock once loaded, and the inner test
		// stops two threads that passed it together from both loading.
		if (uuid == null) {
			synchronized (DeviceUuidFactory.class) {
				if (uuid == null) {
					final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					final String id = prefs.getString(PREFS_DEVICE_ID, null );

					if (id != null) {
						uuid = id;
					} else {
						uuid = Settings.Secure.getString( context.getContentResolver(),  Settings.Secure.ANDROID_ID  );
						// Saved on first run, so later runs reuse this stored value instead of
						// reading ANDROID_ID again.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid ).commit();
					}
					final String idextra = prefs.getString(PREFS_DEVICE_ID_EXTRA, null );
					if (idextra != null) {
						extraid = idextra;
				 	} else {
 						// A fresh random UUID is reduced by SimpleSha to an int, so the stored
 						// extra id is a decimal number string of at most 8 digits.
 						extraid = String.valueOf(Utility.SimpleSha(UUID.randomUUID().toString()) );
						prefs.edit().putString(PREFS_DEVICE_ID_EXTRA, extraid).commit();
				 	}
 				}
			}
		}
		Utility.DebugLog( "udid=>" + uuid + " extraid=>" + extraid );
	}

 	public String getProductName() {
 		if(productName == null){
 	 		// Cached in a static field, so the Build values are read and stripped once per
 	 		// process.
 	 		productName = Build.BRAND + Build.PRODUCT;
 	 		Utility.DebugLog( "product name before->" + productName  );
 	 		productName = removeSpecialChars(productName);
 	 		Utility.DebugLog( "product name after->" + productName  );
 		}
 		return productName;
    }

 	public String getProductStatus() {
 		String ver = removeSpecialChars(Build.VERSION.RELEASE);
 		Utility.DebugLog( "varsion =>" + ver  );
 		return ver;
    }
 	/**
 	 * Deletes each listed character, so "AB C.1/2" becomes "ABC12"; the
 	 * list includes an ideographic space.
 	 */
 	private String removeSpecialChars(String str) {
 		String[] specialChars = {"&","<",">","\"","'","\n","\t",".", " ", "　", "\\", "/"};
 		for(int i=0; i<specialChars.length; i++){
 			str = str.replace(specialChars[i], "");
 		}
 		return str;
	}

	public String getDeviceUuid() {
 		return uuid ;
	 }

	public String getExtraid() {
 		return extraid ;
 	}
}
