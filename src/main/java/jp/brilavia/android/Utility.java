/*
 * Holds process-wide app settings and helpers. SetAppTitle, called at start with the package name,
 * picks an AppTitle, and GetPublicKey then returns the string built for that title. DebugLog
 * writes to logcat only while isDEBUG is set. Two hash helpers give a SHA-1 hex digest and a small
 * 24-bit string hash.
 */
package jp.brilavia.android;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {
	public static final String versionName = "4.0.2";
	/**
	 * Gates every DebugLog call in the app.
	 */
	public static boolean isDEBUG = false;
	public static boolean isStaging = false;
	public enum AppTitle {Shogiwars, ShogiwarsStaging, Doubutsu, DoubutsuStaging, Max,};
	static AppTitle appTitle = AppTitle.Max;
	static String packageName;
	/**
	 * Shared leading part of every string that GetPublicKey returns.
	 */
	static String developerCode = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";

	public static void DebugLog(String msg){
		if(isDEBUG){
			Log.d("AndroidLog", msg);
		}
	}

	public static void SetAppTitle(String arg){
		DebugLog("packageName:" + arg);
		packageName = arg;
		// The branches are substring tests taken in order, so the first match wins, and a package
		// that matches none keeps the previous title, which starts as Max.
		if(arg.indexOf("jp.brilavia.android.shogiwars") != -1){
			DebugLog("これは将棋ウォーズだ…！");
			appTitle = AppTitle.Shogiwars;
		}else if(arg.indexOf("jp.brilavia.android.ShogiWarsDevelopStaging") != -1){
			DebugLog("これは将棋ウォーズ(D開発)だ…！");
			appTitle = AppTitle.ShogiwarsStaging;
		}else if(arg.indexOf("jp.brilavia.android.doubutsu_shogiwars") != -1){
			DebugLog("これはどうぶつしょうぎウォーズだ…！");
			appTitle = AppTitle.Doubutsu;
		}else if(arg.indexOf("jp.brilavia.android.DoubutsuDevelopStaging") != -1){
			DebugLog("これはどうぶつしょうぎウォーズ(D開発)だ…！");
			appTitle = AppTitle.DoubutsuStaging;
		}
 	}

	public static AppTitle GetAppTitle(){
 		return appTitle;
	}

	public static String GetPublicKey(){
		DebugLog("appTitle:" + appTitle);
		// Each case returns, so there is no fall-through between titles.
		switch(appTitle){
 		case Shogiwars:
			DebugLog("Shogiwars");
			return developerCode + "zktfYzyfC4mERZR7kYIbB+JBzg35UGpNxFA28Fg6LgGbLi091IjSFTBHazrc+BgWZxJaFFlwXCHglYmUMCHCNqk7IXE1FvFekOIbMZRr+4yJgJem0Tlt4SsIiA+pu7C8rs0Ci+1pYQxvF95d0ZLqjAiYr4ZH+zX5dYl29X0IS9Y4W+lh2PAVrhdCEmwS145LoHzQCrCAfkD1R91jcbdmTJQDWEL+NEpFLXL5qhtEdS+soBsGQvyb/LyRGwS7EqnvBZv9RKDDNcdEPxs59bQQ9oLPOGfEHFofnI8piSgNx/jPkmdvr3ZKiRXYBr7QeI8HehIfgr1RofQPOwgQQW8H9QIDAQAB";
		case ShogiwarsStaging:
			DebugLog("ShogiwarsStaging");
			return developerCode + "sKYooyKsvJTZkMOpcFhBSEdMGU0DMbumMZbZfALWoH960kU5KCtylWnFABHpKK7yhUh71Omi3Zrgze+rEMqpt/+2B6dXJ6WBz32s+Qj+Ct9Yl3YeDmt0EtxU5fDISHu4+klhBXK83bW34udBHx016FhT0ihFYjCektQiy3CYNbfKUUYyv971vS3lpLpG91QGZTazTDTPPOoeRhfDY2VZxl7JqJgC+A5VtVU4EtA9lkv5AQsmcOS7niI6Y7Jo7plSWReNQgiTpxUx+c+SgvT449dT3SQSd/p3UdMFK1+7pckBJ4h5J/GbQC/BDarpORqU5XXRP5n1902eYa5YGB/ryQIDAQAB";
		case Doubutsu:
			DebugLog("DoubutsuShogiwars");
	  		return developerCode + "oRzm1xRyD1fgOwKLxzICWpJnaZvdgPdqrLB+xJ3OAp6LP5DdLUCFRCGdC6F6Edn08960Yogr1VPGVGzo0/YvaZvU6uDtJA2pudWr4n02wSZXNmlI6qUhwge7lBqwaIRDAF/0R9Ii54DvivwvOoC2aGEyKbkLndrsz6V4xWZGYD1o9XCe3whAii2WwgG0u67OE/NOqRFOXSuNu+YZ4NYIiiVB8O86qgKxvnPLYTokyciDrl0lYYFgYDg+2MnHrNR1k+J6hQ63/admyqKicwdbwU0fPaIWpTDfw4yIZMSShJTs1muzv2m5VxCX6210jq2cDjOCAsvRm8vl0v8ee0W13QIDAQAB";
 		case DoubutsuStaging:
			DebugLog("DoubutuStaging");
			return developerCode + "2C7vwBb5P0CI9vieesAxFkrTwlSE5JNb1BmLMVLh+jHGCrVNrbPqh2hRBF3zs0YVcotYKFu9LdCAol6ZW4XxU/afwCaEeKJYiZzWyJd10D+9GU8zGb+Ambm6cqKlam+S6aSSy41udwpHfUfzPdEAYgYkmV6yaWRHZr1dMK16r+sxRbwAe+BLLmCmld8McMRgax1scf1v4p39ulnSgyT2PSQBiK7wq6dFS/SVXABrrv6asM9GZYp25uqA8KLIBhbqNh0DshNVJkrt2mpNJEH356qRqlx5ZAs1iIpbqLvWG2uyC+HqUKXaxtBUVZqUBAEJUbk29FA4gBVeY50bDMkP7QIDAQAB";
 			}
 		// Reached for Max, when SetAppTitle has not matched a known package.
 		return "";
	}

	/**
	 * Hashes the bytes of the input in the platform default charset.
	 */
	public static String Sha1HexDigest(String in) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA1");
       	md.update(in.getBytes());
		byte[] sha1hash = md.digest();
		String out = "";
		for (int i = 0; sha1hash.length > i; i++) {
			// Each of the 20 bytes gives two lowercase hex digits, so the output is 40 characters.
			out += String.format("%02x", sha1hash[i]);
		}
  		DebugLog("in=>" + in + "   out=>" + out);
		return  out;
	}

	public static int SimpleSha(String in) {
		int out = 5381;
 		for(int i = 0, length = in.length(); i < length;i++) {
	 		// The + binds before &, so each step masks the whole sum to 24 bits. For "a":
	 		// 5381*33+97 = 177670, which fits, so the result is 177670. An empty string returns
	 		// 5381.
	 		out = (out << 5) + out + in.charAt(i) & 0x00FFFFFF ;
		}
  		DebugLog("in=>" + in + "   out=>" + out);
		return  out;
	}
}
