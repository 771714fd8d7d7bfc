/*
 * Checks whether the user has an active au Smart Pass membership through the au Market ALML client
 * and exposes the outcome as a flag. Constructing an instance binds to the client and, on success,
 * starts an asynchronous license request. The answer arrives in mAlmlCallback. A result code 0
 * counts only when the encrypted license decrypts, with the embedded RSA public key, to the
 * reported time followed by the seed sent in the request. Only then is the apassStatus entry read,
 * and status 1 sets mEnable.
 */
package jp.brilavia.lib.ausmartpass;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.brilavia.android.Utility;

public class AuSmartPass {
	// キャッシュ保持時間(秒)
	private static final long CACHE_TIME = 60 * 60 * 3;
	// ライセンス認証の暗号化シードに使う
	private static String mSeed = "shogiwars_3.3.2";
	// auSmartPassに加入しているか否か。
	private boolean mEnable = false;
	// ALMLクライアント
	private ALMLClient mAlmlClient;
	// context
	private Context mContext = null;

	public AuSmartPass(Context context) {
		DebugLog("コンストラクタ呼んだ。");
		mAlmlClient = new ALMLClient();
		mContext = context;
		// Instance field initializers run before the constructor body, so mAlmlCallback already
		// exists when bind passes it on.
		bind(context);
	}

	/**
	 * バインド
	 * @param context
	 */
	public boolean bind(Context context) {
		boolean result = false;
		DebugLog("bind");
		// Per the log messages, 0 means bound, -1 means the au Market app is missing and -2 means
		// the permission is not declared; any other code returns false without a message.
		int bindResult = mAlmlClient.bind(context);
		if (0 == bindResult) {
			DebugLog("バインド成功");
	        DebugLog(context.getPackageName() + " " + CACHE_TIME + " "
	                + mSeed);
	        // シードをランダムにする
	        mSeed += "_" + UUID.randomUUID().toString();
			// The result arrives later through mAlmlCallback, so a true return only means the
			// request was sent, not that the license is valid.
			mAlmlClient.authorizeLicense(context.getPackageName(),
					mAlmlCallback, mSeed);
			result = true;
		} else if (-1 == bindResult) {
        	DebugLog("au Marketアフ\u309aリケーションか\u3099インストールされていない為、接続て\u3099きません。");
        	ShowToast("au Marketアプリケーションか\u3099インストールされていない為、接続て\u3099きません。http://img.au-market.com/update_info/からインストールをお願いします。");
		} else if (-2 == bindResult) {
			DebugLog("ハ\u309aーミッションを宣言していない為、接続て\u3099きません。ハ\u309aーミッション の宣言を行ってくた\u3099さい。");
		}
		DebugLog("バインドしてる？=>"+result);
		return result;
	}
	
	/**
	 * aPassに加入しているか否か。
	 * 信頼出来ない場合は動かさずfalseで通す
	 * @return
	 */
	public boolean getEnable() {
		// Stays false until a verified callback reports status 1, including while the request is
		// still pending or after any failure.
		return mEnable;
	}

	/**
	 * アンバインド
	 */
	public void unbind() {
		DebugLog("unbind");
		mAlmlClient.unbind();
	}

	/**
	 * キャッシュクリア
	 */
	public void clearCache(Context context) {
		DebugLog("clearCache");
		mAlmlClient.clearCache(context);
	}

    /**
     * 接頭辞を付けてデバッグログを出力する。
     */
    private void DebugLog(String message) {
		Utility.DebugLog("auSmartPass => "+message);
    }

    /**
     * トーストを表示する
     * @param message
     */
    private void ShowToast(final String message) {
        if (mContext != null) {
            // new Handler() attaches to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
	 * 公開鍵認証を行う
	 * 信頼できる場合はtrue、出来ない場合はfalse
     * 
     * @return
     */
   	private boolean publicKeyAuthentication(String license,String time) {
   		boolean result = false;
   		// 公開鍵の作成
		String public_key;
   		// The staging flag picks which embedded key is used; a license signed for the other
   		// environment fails to decrypt or match.
   		if ( Utility.isStaging ) {
   			public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHBVA7m66ak/M9xGoG21pl4RMYCFO8DsuJAJp4gOHlZ+YIgEkNkYTb+r+llDUD1jjizWq1OLTYaQ1Yj04tQ71neQ1wdwvduSP+CJDPjtSpwJFtCxcQSleXMdMB5BJHeVtjtUnBYmKE34bP35NVEgs5LAFAIO9s6iuV/i7qkM+zTwIDAQAB";
   			DebugLog("テスト環境");
   		} else {
   			public_key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQLXSBwW21gqK2+drDFioQswaWkGRKkXria1rhxx6V7UEzBpgKmaRL4KQ6VAz1lgnV1/nxWTEaUBpskC7/ECJk2Nq7QekYPHE2vtNM7c/LCokXsOqfWAKeinwdoX5SRubn+iQktLgxYVZcAt9s+A+FX7XUwlZgl+FgI+mnP33E0QIDAQAB";
   			DebugLog("本番環境");
   		}
   		byte[] keyBytes;
   		final byte[] base64key = Base64.decode(public_key, 2);
   		
   		PublicKey publicKey;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			EncodedKeySpec keySpec = new X509EncodedKeySpec(base64key);
			// The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo RSA key.
			publicKey = keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			// 公開鍵のデコードエラー
			DebugLog("公開鍵のデコードエラー:" + e.toString());
			return result;
		} catch (InvalidKeySpecException e) {
			// 公開鍵のデコードエラー
			DebugLog("公開鍵のデコードエラー:" + e.toString());
			return result;
		}

		final byte[] base64license = Base64.decode(license,
				2);
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
			// ライセンス認証情報のデコードエラー
			DebugLog("ライセンス認証情報のデコードエラー:" + e.toString());
			return result;
		} catch (NoSuchPaddingException e) {
			// ライセンス認証情報のデコードエラー
			DebugLog("ライセンス認証情報のデコードエラー:" + e.toString());
			return result;
		}
		try {
			// Decrypting with the public key only succeeds for data produced with the matching
			// private key, which is what makes the license verifiable here.
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
		} catch (InvalidKeyException e) {
			// 復号化オブジェクトの初期化エラー
			DebugLog("復号化オブジェクトの初期化エラー" + e.toString());
			return result;
		}
		try {
			keyBytes = cipher.doFinal(base64license);
		} catch (IllegalBlockSizeException e) {
			// 復号化エラー
			DebugLog("復号化エラー" + e.toString());
			return result;
		} catch (BadPaddingException e) {
			// 復号化エラー
			DebugLog("復号化エラー" + e.toString());
			return result;
		}
		// The bytes are turned into text with the platform default charset before comparison.
		String string = new String(keyBytes);
		// The plaintext must equal time and seed joined with no separator; for example, time "100"
		// with seed "s_a" requires exactly "100s_a".
		if (string.equals(time + mSeed)) {
			//正しい情報
			DebugLog("公開鍵認証に成功");
			result = true;
		} else {
			//不正情報
			DebugLog("公開鍵認証に失敗");
		}
		return result;
    }

   	/**
   	 * AlmlCallback
   	 */
    private ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {
    	/**
		 * onAuthorizeLicenseResult
		 * @param result ライセンス認証結果コード
		 * @param license 暗号化されたライセンス情報
		 * @param time 作成時刻
		 * @param map 付加情報
		 */
		public void onAuthorizeLicenseResult(int result, String license,
				String time, Map<String, Object> map) {
        	// Only case 0 can set status; every negative code and any unknown code only logs (a
        	// few also show a toast) and then returns at the status check.
        	int licenseResult = result;
	    	boolean status = false;
        	switch (licenseResult) {
        	case -99:
        		DebugLog("予期しないエラーによりライセンス認証失敗");
        		break;

        	case -98:
        		DebugLog("au Market接続エラーによりライセンス認証失敗");
        		break;

        	case -93:
	    		DebugLog("aST無効エラーによりライセンス認証失敗");
	    		break;

        	case -40:
	    		DebugLog("au one トークン未設定によりライセンス認証失敗");
	    		break;

	    	case -9:
	    		DebugLog("CAPTCHA認証エラーによりライセンス認証失敗");
	    		break;

        	case -8:
        		DebugLog("入力値エラーによりライセンス認証失敗");
        		break;

	    	case -7:
	    		DebugLog("不正アクセスによりライセンス認証失敗");
	    		break;

	    	case -6:
	    		DebugLog("auマーケットのバージョンアップがされていないのでライセンス認証失敗");
	    		break;

        	case -5:
        		DebugLog("バージョンアップ中によりライセンス認証失敗");
        		ShowToast("au Marketアプリのバージョンアップ中につき、auスマートパスのライセンス認証に失敗しました。");
        		break;

        	case -4:
        		DebugLog("ユーザ認証エラーによりライセンス認証失敗");
        		break;

        	case -3:
        		DebugLog("サーバメンテナンス中エラーによりライセンス認証失敗");
        		break;

        	case -2:
        		DebugLog("サーバエラーによりライセンス認証失敗");
        		ShowToast("au Marketサーバのエラーにより、auスマートパスのライセンス認証に失敗しました。");
        		break;

        	case -1:
        		DebugLog("通信エラーによりライセンス認証失敗");
        		ShowToast("通信エラーにより、auスマートパスのライセンス認証に失敗しました。");
        		break;

        	case 0:
        		// 成功時は公開鍵認証で検証し、失敗したら何もしない
        		DebugLog("ライセンス認証成功したけれど。");
        		status = publicKeyAuthentication(license, time);
        		if ( !status ){
        			return;
        		}
        		break;

        	default:
        		break;
        	}

        	// 公開鍵認証で検証できていない場合は何もしない
        	if ( !status ) {
        		return;
        	}

	    	// APASSステータス判別
	    	int aPassStatus = (Integer) map.get("apassStatus");
	    	switch (aPassStatus) {
	    	case -1:
	    		DebugLog("正常終了て\u3099ない場合に本ステータスか\u3099返却(auスマートパス契約状態ではない)");
	    		break;

	    	case 0:
	    		DebugLog("非auスマートハ\u309aスアプリ");
	    		break;

	    	case 1:
	    		DebugLog("auスマートパス入会中");
	    	    // Status 1 is the only value that grants membership; -1, 0, 2 and unknown values
	    	    // leave the flag unchanged.
	    	    mEnable = true;
	    		break;

	    	case 2:
	    		DebugLog("未課金");
	    		break;

	    	default:
	    		break;
	    	}
    	}
    };
}
