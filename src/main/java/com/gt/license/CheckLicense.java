/*
 * Decides whether the SDK may run, returning 0 for yes and a status or error code otherwise.
 * checkLicenseCodeTask passes allowlisted packages, reuses a success from the last five days, and
 * otherwise length-checks the stored license code, splits it into product key, embedded public key
 * and signature, checks that signature with a hard-coded key, then asks the server. The server
 * must echo the posted product key, app and device details and sign the product key plus a fresh
 * random challenge with the embedded key. Static fields licenseCode, challenge and lastCheckTime
 * carry state between steps, so format validation must come first.
 */
package com.gt.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.gt.common.MyHttpClient;
import com.gt.rpclientsdk.RPClientUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLicense {
	/**
	 * An app whose package name equals one of these exactly skips every license check in
	 * checkLicenseCodeTask.
	 */
	private static final String[] allowedPackages = {
	    "com.lorvalia.mfa.authenticator.consumer.lorvalia",
	    "com.lorvalia.business",
	    "com.sparsa.enterprise",
    };

    /**
     * Splits a license string into three fixed-width fields by position alone; substring needs at
     * least 29 + 124 + 96 = 249 characters, which validateProductLicenseCode ensures before
     * constructing it.
     */
    private static class LicenseCode {
        private String productKey;
        private String publicKey;
        private String signature;

        private final int productKeyLength = 29;
        private final int publicKeyLength = 124;
        private final int signatureLength = 96;

        /**
         * For a 249-character code the product key is characters 0 to 28, the public key 29 to 152
         * and the signature 153 to 248.
         */
        public LicenseCode(String licenseCode) {
            productKey = licenseCode.substring(0, productKeyLength);
            publicKey = licenseCode.substring(productKeyLength, productKeyLength + publicKeyLength);
            signature = licenseCode.substring(productKeyLength + publicKeyLength, productKeyLength + publicKeyLength + signatureLength);
        }

        private String getProductKey() {
            return productKey;
        }

        private String getPublicKey() {
            return publicKey;
        }

        private String getSignature() {
            return signature;
        }
    }

    /**
     * Null until validateProductLicenseCode succeeds; both signature checks and
     * requestLicenseStatus read it, so they must run after that.
     */
    private static LicenseCode licenseCode;
	
	public static final int LICENSE_OK = 0;					// 授權成功
	
	/**
	 * getCheckLicenseFailMessage turns these server codes into English text; any other value gets
	 * a generic message.
	 */
	public static final int LICENSE_PARAMETER_ERROR = 910;	// 參數錯誤
	public static final int LICENSE_DB_INPUT_ERROR = 911;	// 資料庫操作失敗
	public static final int LICENSE_NOT_ALLOWED = 917;		// 授權不存在
	public static final int LICENSE_UNKNOWN = 999;			// 未知錯誤
	public static final int LICENSE_NOT_YET_START = 918;	// 授權日期未到
	public static final int LICENSE_EXPIRED = 919;			// 授權日期失效
	public static final int LICENSE_REPEAT_ENABLED = 920;	// 已啟動授權(重複啟動)
	public static final int LICENSE_DISABLE = 921;			// 未啟動授權
	public static final int LICENSE_INVALID = 922;			// 內文無效
	public static final int LICENSE_MAIL_FAIL = 923;		// 寄信失敗

	/**
	 * Epoch milliseconds of the last fully successful check; starting at 0 means the first call in
	 * a process always goes past the five-day shortcut.
	 */
	private static long lastCheckTime = 0;
	
	/**
	 * requestLicenseStatus stores a fresh value here before posting, and verifyServerSignature
	 * reads it, so the server's signature must cover exactly the challenge of this request.
	 */
	private static String challenge;
	
	/**
	 * NO_WRAP keeps the token on one line for the JSON body; 16 bytes give a 24-character string.
	 */
	private static String randomBase64Token(int numBytes) {
		return Base64.encodeToString(generateRandomBytes(numBytes), Base64.NO_WRAP);
	}
	
	/**
	 * Generated once, stored under pref_uuid with a synchronous commit, and reused afterwards so
	 * the server always sees the same appInstanceId for this install.
	 */
	private static String getOrCreateUuid(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = prefs.getString("pref_uuid", null);
		if(null == uuid) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("pref_uuid", uuid).commit();
		}
		return uuid;
	}

    /**
     * The signed message is the product key followed by the embedded public key's Base64 text, in
     * the platform default charset; any of the caught crypto exceptions is printed and yields
     * false.
     */
    private static boolean verifyLicenseCodeSignature() {
        String publicKeyBase64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEBJe9O/JmQlHL//JA/ZqiePI6Rmazjd4LXWVQg0rxbNQE4fAi4q1DkMPLeJn9fWT9m6vclIbG+fJriI2SdZOziQ==";
        try {
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(ks);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update((licenseCode.getProductKey() + licenseCode.publicKey).getBytes());
            return signature.verify(Base64.decode(licenseCode.getSignature(), Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the public key carried inside the license code, over the product key followed by the
     * current challenge, so a response signed for an earlier challenge fails.
     */
    private static boolean verifyServerSignature(String sign) {
        try {
            byte[] publicKeyBytes = Base64.decode(licenseCode.getPublicKey(), Base64.DEFAULT);
            X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(ks);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update((licenseCode.getProductKey() + challenge).getBytes());
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 回傳授權狀態碼，0 為成功
	private static int requestLicenseStatus(Context context) {
        Log.d("ExampleSDK", "Check license ...");

		MyHttpClient httpClient = new MyHttpClient(context);
		httpClient.setContentType("application/json");

		try {
			String licenseServerUrl = RPClientUtil.getLicenseServerUrl(context);
			StringBuilder httpResponse = new StringBuilder();
			String appId = "FIDO SDK";
			// A NameNotFoundException here is caught below and returned as 900.
			String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String appInstanceId = getOrCreateUuid(context);
			// devId and the other values sent must come back unchanged in the response or the
			// check returns 30.
			String devId = Build.SERIAL;
			String devModel = Build.MODEL;
			String productKey = licenseCode.getProductKey();
			// Must be set before the request is built so the later signature check uses this same
			// value.
			challenge = randomBase64Token(16);
			JSONObject jsonRequest;
			jsonRequest = new JSONObject();
			jsonRequest.put("productKey", productKey);
			jsonRequest.put("challenge", challenge);
			jsonRequest.put("appId", appId);
			jsonRequest.put("appVer", appVersion);
			jsonRequest.put("appInstanceId", appInstanceId);
			jsonRequest.put("devId", devId);
			jsonRequest.put("devModel", devModel);

			// The body is appended to httpResponse; a non-200 result is returned as the HTTP
			// status itself.
			int iResCode = httpClient.doPost(licenseServerUrl, jsonRequest.toString().getBytes("UTF-8"), null, httpResponse);
			if (iResCode != HttpURLConnection.HTTP_OK){
                // This runs on a worker thread, so the toast is shown from the main looper.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, httpResponse.toString(), Toast.LENGTH_LONG).show());
				// Such a code, for example 404, later reaches getCheckLicenseFailMessage as an
				// unrecognized value.
				return iResCode;
			}

			try {
                JSONObject jsonResponse;
				jsonResponse = new JSONObject(httpResponse.toString());
                // optString gives an empty string for absent keys, so a missing product key, app
                // ID, app version or device ID also returns 30.
                if(!licenseCode.getProductKey().equals(jsonResponse.optString("productKey")) ||
                        !appId.equals(jsonResponse.optString("appId")) ||
                        !appVersion.equals(jsonResponse.optString("appVer")) ||
                        !devId.equals(jsonResponse.optString("devId")))
                    return 30;
                // optInt gives 0 when status is absent, so such a response takes this branch and
                // still needs a valid sign.
                int status = jsonResponse.optInt("status");
                if(status == 0) {
                    String sign = jsonResponse.optString("sign");
                    // An empty or absent sign returns 70, a sign that fails verification returns
                    // 50; only a verified sign gives LICENSE_OK.
                    if(sign.isEmpty()) {
                        return 70;
                    }
                    if(!verifyServerSignature(sign)) {
                        return 50;
                    }
                    return LICENSE_OK;
                }
                // A nonzero server status passes through unchanged, for example 919 for an expired
                // license.
                return status;
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable response body returns 900, the same code as a failure while
				// building the request.
				return 900;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			return 900;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return 900;
		} catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return 900;
        }
	}

	private static byte[] generateRandomBytes(int numBytes) {
		SecureRandom rand = new SecureRandom();
		byte[] result = new byte[numBytes];
		rand.nextBytes(result);
		return result;
	}

	/**
	 * Allowlist first, then the five-day cache, then format and offline signature, then the
	 * server; each later step runs only if the earlier ones did not already decide.
	 */
	public static int checkLicenseCodeTask(Context context) {
        boolean isPackageAllowed = false;
        String thisPackage = context.getPackageName();
		Log.v("GT_License", "this package = " + thisPackage);
        for (String packageName : allowedPackages) {
          if (thisPackage.equals(packageName)) {
            isPackageAllowed = true;
            break;
          }
        }
		if (isPackageAllowed) return LICENSE_OK;
		
		// 認證5天更新一次
		if((System.currentTimeMillis() - lastCheckTime) < 432000000){
			Log.i("GT_License", "Still valid");
			return LICENSE_OK;
		}

		// Reached only when no check succeeded in the last 432000000 ms, which is 5 × 24 × 3600 ×
		// 1000.
		int r = validateLicenseFormat(context);
		if (r != LICENSE_OK){
			return r;
		}

		// Only a zero result refreshes lastCheckTime, so any failure is retried in full on the
		// next call.
		int result = requestLicenseStatus(context);
		if(result == 0) {
			lastCheckTime = System.currentTimeMillis();
		}
		
		return result;
	}
	
	/**
	 * Only the named server codes get specific text; LICENSE_OK, local codes such as 20, 30 or
	 * 900, and HTTP statuses all fall to the last branch.
	 */
	public static String getCheckLicenseFailMessage(int result){
		String message = "";
		if(result == LICENSE_UNKNOWN){
			message = "Unknown error.";
		}else if(result == LICENSE_PARAMETER_ERROR){
			message = "Parameter error.";
		}else if(result == LICENSE_DB_INPUT_ERROR){
			message = "Database input error.";
		}else if(result == LICENSE_NOT_ALLOWED){
			message = "License no authorization.";
		}else if(result == LICENSE_NOT_YET_START){
			message = "Authorization start date is not yet reached.";
		}else if(result == LICENSE_EXPIRED){
			message = "Authorization expired.";
		}else if(result == LICENSE_REPEAT_ENABLED){
			message = "Authorization Started (Repeated Start)";
		}else if(result == LICENSE_DISABLE){
			message = "Authorization not started";
		}else if(result == LICENSE_INVALID){
			message = "Invalid content";
		}else if(result == LICENSE_MAIL_FAIL){
			message = "Failed to send mail";
		}else{
			message = "Unkonwn error.";
		}
		return message;
	}

    /**
     * Returns 20 or 60 from the format step unchanged, 40 when the format is fine but the offline
     * signature fails, otherwise LICENSE_OK.
     */
    public static int validateLicenseFormat(Context context) {
        int result;
        if( (result = validateProductLicenseCode(context)) == LICENSE_OK ) {
            // verifyLicenseCodeSignature reads licenseCode, which exists only after
            // validateProductLicenseCode returned LICENSE_OK.
            if( !verifyLicenseCodeSignature() ) return 40;
        }
        return result;
    }

	/**
	 * Returns 20 when no license code is stored and 60 when its length is not exactly 249; only on
	 * success is the shared licenseCode replaced.
	 */
	private static int validateProductLicenseCode(Context context) {
		String sLicenseCode = RPClientUtil.getLicenseCode(context); 
		if(sLicenseCode == null){
			return 20;
		} else if(sLicenseCode.length() != 29 + 124 + 96) {
            return 60;
        }

        licenseCode = new LicenseCode(sLicenseCode);
		return LICENSE_OK;
	}
}
