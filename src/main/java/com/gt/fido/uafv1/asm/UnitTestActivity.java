/*
 * Builds a screen of test buttons at runtime, each wired to a listener that runs one token,
 * key-store, database or lock-screen operation and reports the outcome in statusView or the log.
 * Most listeners share the tokenApi field, which the API_INITIALIZE button creates, so it must run
 * before the listeners that call tokenApi. The GenerateEcKeyPair, FindEcKeyPair and TestEcdsa
 * listeners also share privateKeyTag: generating a pair replaces the tag that the other two then
 * use. Work started on other threads reports back through postStatus, which moves the update onto
 * the UI thread.
 */
package com.gt.fido.uafv1.asm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.uafv1.client.R;
import com.lorvalia.vse.Aes256Crypto;
import com.gt.common.Base64Codec2;
import com.gt.fido.uafv1.authenticator.AttestationKey;
import com.gt.fido.uafv1.asm.registration.AppRegistrationStore;
import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.generic.pkcs.pkcs11.wrapper.Asn1Object;
import com.gt.generic.pkcs.pkcs11.wrapper.ECKeyPair;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.io.File;
import java.security.KeyStore;
import java.util.Date;

public class UnitTestActivity extends Activity {

	/**
	 * InitToken and PinLogin pass this same value, so a token set up by INIT_TOKEN can then be
	 * logged into with PIN_LOGIN.
	 */
	private final String pin = "0000";
	TextView statusView;
	/**
	 * Stays null until InitApi assigns it. Only DeleteVse creates one when it is missing, and
	 * CreateFingerAuthKey builds its own.
	 */
	TokenApi tokenApi;
	/**
	 * Self-reference set in onCreate before any button exists, so the inner listeners and
	 * postStatus can reach the activity.
	 */
	UnitTestActivity activity;
	final String logTag = UnitTestActivity.class.getSimpleName();
	/**
	 * Starts with a fixed tag, so find_ECKeyPair and Test_ECDSA can run before gen_ECKeyPair. Each
	 * generate overwrites it with the new pair's tag.
	 */
	private String privateKeyTag = "ecdsa_pri.1489548044902";
	/**
	 * Written only by TestAttestationKey, which keeps each step's return here for logging.
	 */
	private TokenApiReturn lastResult;
	private LinearLayout actionContainer;
	/**
	 * Shared by CreateVseObject and GetVseObject, so the object created by one is the one the
	 * other looks up.
	 */
	private String objectLabel = "TEST_LABEL" + ".1234";
	/**
	 * The same key name is used to create the finger key and to check it, so both buttons act on
	 * one entry.
	 */
	private final String authKeyName = "TEST_AUTH_KEY_NAME";

	private class ClearStatus implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
		}
	}

	private class InitApi implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// init() returns the TokenApi, so the initialised instance is what gets stored in
				// the field.
				tokenApi = new TokenApi(activity).init();
				statusView.setText("slotId = " + tokenApi.getSlotId());
			} catch (Exception e) {
				AsmHelper.showNotification(992, e.toString());
				e.printStackTrace();
				// deliberately crash
				((Object) null).toString();
			}
		}
	}

	private class CheckPinInitialized implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.isPinInitialized();
			// showResult replaces the status text, so the line below has to append to keep the
			// pass/fail line visible. A return code of 0 counts as success everywhere in this
			// activity.
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);

			statusView.append("Initialized = " + (rv.ck_rv == 0L));
		}
	}

	private class InitToken implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.initToken(pin);

			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class PinLogin implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.pinLogin(pin);
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class CloseSession implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.closeSession();
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class OpenSession implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The session handle is appended after showResult, because that call uses setText and
			// would otherwise wipe it.
			TokenApiReturn rv = tokenApi.openSession();
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
			statusView.append("SessionHandle = " + tokenApi.getSessionHandle());
		}
	}

	private class Logout implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.logout();
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class LoadAppReg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");

			/*
			 test DB
			 */
			AppRegistrationStore db = new AppRegistrationStore(activity);
			// Registrations are only logged as JSON; the status view is just cleared.
			for (AppKeyIds appReg : db.getAllRegistrations()) {
				Log.d(logTag, "appReg = " + appReg.toJson().toString());
			}
			db.close();

		}
	}

	private class SaveAppReg implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");

			/*
			test DB
			 */

			AppRegistrationStore db = new AppRegistrationStore(activity);
			// Inserts six rows, four under "111" and two under "222". Only the row id returned by
			// the last insert is logged.
			db.insert("111", "aaa", "aaa".getBytes());
			db.insert("111", "bbb", "bbb".getBytes());
			db.insert("111", "ccc", "ccc".getBytes());
			db.insert("111", "ddd", "ddd".getBytes());
			db.insert("222", "eee", "eee".getBytes());
			long rowId = db.insert("222", "fff", "fff".getBytes());
			Log.d(logTag, "db.addRegistration = " + rowId);
			db.close();
		}
	}

	class TestTokenLoginReg implements View.OnClickListener {
		/**
		 * Gives whoever holds this listener, such as the thread created below, a reference to the
		 * enclosing activity.
		 */
		final UnitTestActivity outer = UnitTestActivity.this;
		@Override
		public void onClick(View v) {
			statusView.setText("");

			// The test runs on the started thread. Any view update from it has to go through
			// postStatus, not statusView directly.
			SessionRegThread sessionTest = new SessionRegThread(this);
			sessionTest.start();

		}
	}

	class TestTokenLoginAuth implements View.OnClickListener {
		final UnitTestActivity outer = UnitTestActivity.this;
		@Override
		public void onClick(View v) {
			statusView.setText("");

			AuthTestThread sessionTest = new AuthTestThread(this);
			sessionTest.start();

		}
	}

	private class CheckLoggedIn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Times the old and new logged-in checks against each other. The old method's result
			// is discarded, and only the new one's boolean is shown.
			long stamp1 = System.currentTimeMillis();

			tokenApi.isLoggedIn();

			long stamp2 = System.currentTimeMillis();
			boolean y = tokenApi.isTokenLoggedIn();
			long stamp3 = System.currentTimeMillis();

			Log.d(logTag, "old method, time took = " + (stamp2 - stamp1));
			Log.d(logTag, "new method, time took = " + (stamp3 - stamp2));

			statusView.setText("LoggedIn = " + y);
		}
	}

	private class GenerateEcKeyPair implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");

			ECKeyPair keyPair = new ECKeyPair();
			// The call fills keyPair in place: handles, tag and public key bytes. The tag is then
			// saved so later finds and signatures use this pair.
			TokenApiReturn rv = tokenApi.generate_KeyPair_EC(keyPair);
			privateKeyTag = keyPair.getPriKeyTag();
			String tmp = "Generate: PrikeyTag = " + privateKeyTag + ", " +
					"Pubkey handle = " + keyPair.publickey_handle + ", "
					+ "Prikey handle = " + keyPair.privatekey_handle + ", "
					+ "Pubkey_RAW = " + Base64Codec2.dumpBytes("\nPubKey: ", 1, keyPair.getPubkey_RAW())
					+ Base64Codec2.dumpBytes("\nPubkey_DER: ", 1, keyPair.getPubkey_DER());
			Log.d(logTag, tmp);

			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class FindEcKeyPair implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			// Guard before building an ECKeyPair from the tag.
			if (privateKeyTag == null) {
				statusView.setText("PrivateKeyTag is null!");
				return;
			}
			// The pair starts with only its tag. The find call fills in the handles and key bytes
			// that are logged next.
			ECKeyPair keyPair = new ECKeyPair(privateKeyTag);
			TokenApiReturn rv = tokenApi.findECKeyPair_usingKeyTag(keyPair);
			String tmp = "Found: PrikeyTag = " + privateKeyTag + ", " +
					"Pubkey handle = " + keyPair.publickey_handle + ", "
					+ "Prikey handle = " + keyPair.privatekey_handle
					+ ", Pubkey_DER = " + Base64Codec2.encodeBytes(keyPair.getPubkey_RAW());
			Log.d(logTag, tmp);

			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class TestEcdsa implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			if (privateKeyTag == null) {
				statusView.setText("PrivateKeyTag is null!");
				return;
			}
			// A fixed message is signed and then verified with the same pair, so a round trip that
			// passes shows that sign and verify agree.
			byte[] data = "For more information, see Normal and Dangerous Permissions.".getBytes();

			ECKeyPair keyPair = new ECKeyPair(privateKeyTag);
			TokenApiReturn rv = tokenApi.doSign_ECDSA(keyPair, data);
			// On a signing failure the listener logs and returns without showResult, so the status
			// view stays empty.
			if (rv.ck_rv != 0L) {
				Log.e(logTag, "ECDSA failed");
				return;
			}
			// The signature comes back untyped in rv.extra and is cast to the byte array that
			// verify expects.
			byte[] signature = (byte[]) rv.extra;
			Log.d(logTag, Base64Codec2.dumpBytes("Signature:", 1, signature));

			// rv is reused, so the status shows the verify result, not the sign result.
			rv = tokenApi.doVerify_ECDSA(keyPair, data, signature);
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);

			String tmp = "";
			if (rv.ck_rv == 0L) {
				tmp = "Verify OK";
			} else {
				tmp = "Verify failed!";
			}
			Log.d(logTag, tmp);

		}
	}

	private class ConvertEcSignature implements View.OnClickListener {

		/*
		"Signature:": "MIGEAiAk2Gz0HMqJLwXp2W8TAziZrA+0eIPcHWY+rwgkPDi+cgIgVFYEorc8z/hfQqGbIOf3OwNCWfQq3bREAOtgU+HN6EU=",
		 */
		@Override
		public void onClick(View v) {
			statusView.setText("");
			// Parses a fixed DER-encoded signature and logs its structure. The steps below then
			// build a structure from two separate byte values and log its DER, so the two logs can
			// be compared.
			byte signature_raw[] = Base64Codec2.hexToBytes("30 44 02 20 24 d8 6c f4 1c ca 89 2f 05 e9 d9 6f 13 03 38 99 ac 0f b4 78 83 dc 1d 66 3e " +
					"af 08 24 3c 38 be 72 02 20 54 56 04 a2 b7 3c cf f8 5f 42 a1 9b 20 e7 " +
					"f7 3b 03 42 59 f4 2a dd b4 44 00 eb 60 53 e1 cd e8 45");
			Asn1Object asn1Object = new Asn1Object().parse(signature_raw);

			Log.d(logTag, asn1Object.toHumanString());

			// try build
			byte num_r[] = Base64Codec2.hexToBytes("24d86cf41cca892f05e9d96f13033899ac0fb47883dc1d663eaf08243c38be72");
			byte num_s[] = Base64Codec2.hexToBytes("545604a2b73ccff85f42a19b20e7f73b034259f42addb44400eb6053e1cde845");
			Asn1Object objR = new Asn1Object(2, num_r);
			Asn1Object objS = new Asn1Object(2, num_s);

			// addSubObject returns the object, which allows chaining. Children are added in call
			// order, objR then objS.
			Asn1Object objEcdsa = new Asn1Object()
					.addSubObject(objR)
					.addSubObject(objS);
			Log.d(logTag, objEcdsa.toHumanString());

			Log.d(logTag, Base64Codec2.dumpBytes("DER: ", 1, objEcdsa.toDER()));
		}
	}

	private class CreateVseObject implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			// objectLabel is passed as both of the first two arguments, so GetVseObject should
			// display the label text itself.
			TokenApiReturn rv = tokenApi.createSimpleObject(objectLabel, objectLabel, true);
			showResult(((Button) v).getText().toString(), rv.ck_rv, rv.err_desc);
		}
	}

	private class GetVseObject implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			TokenApiReturn rv;

			// On success, extra holds an array of matching handles. Only the first handle's value
			// is read below.
			rv = tokenApi.findSimpleObject(objectLabel);
			Log.d(logTag, "Find simple object = " + (rv.ck_rv == 0L));
			if (rv.ck_rv != 0L)
				return;
			long handles[] = (long[]) rv.extra;
			Log.d(logTag, "object found: " + handles.length);
			rv = tokenApi.getSimpleObjectValue(handles[0]);
			if (rv.ck_rv == 0L) {
				String objectValue = (String) rv.extra;
				Log.d(logTag, "object value = " + objectValue);
				statusView.setText(objectValue);
			} else {
				Log.e(logTag, "object value not available!");
			}
		}
	}

	private class TestAesEncrypt implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			TokenApiReturn rv;
			long handle_key;

			// The sequence is: generate a key under a label, find it by that label, check that the
			// first hit is the new key, encrypt and decrypt, then delete every key found. Each
			// failure logs its code and stops.
			rv = tokenApi.generate_AESKey("Test_AES_Key");
			if (rv.ck_rv != 0L) {
				Log.e(logTag, "generate_AESKey Error: " + rv.ck_rv);
				return;
			}
			// extra holds the new key's handle as a boxed Long, which is unboxed for later
			// comparison and use.
			handle_key = (Long) rv.extra;

			rv = tokenApi.find_AESKey("Test_AES_Key");
			if (rv.ck_rv != 0L) {
				Log.e(logTag, "find_AESKey Error: " + rv.ck_rv);
				return;
			}
			long foundKeys[] = (long[]) rv.extra;
			if (foundKeys.length == 0) {
				Log.e(logTag, "find_AESKey not found");
				return;
			}
			// A first hit that differs from the new handle means other keys share the label. Every
			// key found is deleted, so a later run should find only the key it generates.
			if (foundKeys[0] != handle_key) {
				Log.e(logTag, "found key not matched!");
				// delete all found keys
				for (int i = 0; i < foundKeys.length; i++) {
					rv = tokenApi.deleteObject(foundKeys[i]);
					Log.d(logTag, "delete key: " + foundKeys[i] + ": " + rv.ck_rv);
				}
				return;
			}

			// data
			byte data[] = new byte[113];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) i;
			}

			rv = tokenApi.do_AES_encrypt(handle_key, data);
			if (rv.ck_rv != 0L) {
				Log.e(logTag, "do_AES_encrypt failed: " + rv.ck_rv);
				return;
			}
			byte encrypted[] = (byte[]) rv.extra;
			Log.d(logTag, Base64Codec2.dumpBytes("Encrypted", 1, encrypted));

			// Decrypts the ciphertext just produced with the same handle. The two dumps can be
			// compared against the input pattern.
			rv = tokenApi.do_AES_decrypt(handle_key, encrypted);
			if (rv.ck_rv != 0L) {
				Log.e(logTag, "do_AES_decrypt failed: " + rv.ck_rv);
				return;
			}
			byte decrypted[] = (byte[]) rv.extra;
			Log.d(logTag, Base64Codec2.dumpBytes("Decrypted", 1, decrypted));

			// delete all found keys
			for (int i = 0; i < foundKeys.length; i++) {
				rv = tokenApi.deleteObject(foundKeys[i]);
				Log.d(logTag, "delete key: " + foundKeys[i] + ": " + rv.ck_rv);
			}
		}
	}

	private class TestAttestationKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("");
			long rv;

			// Uses the field's current session handle, so a session should be opened first with
			// OPEN_SESSION.
			long hSession = tokenApi.getSessionHandle();
			rv = AttestationKey.uploadAttestationKey1005(hSession);
			Log.d(logTag, "put key = " + rv);

			// Looks up the uploaded key by a fixed tag. Each step's return code is only logged;
			// nothing stops the sequence on failure.
			ECKeyPair keyPair = new ECKeyPair("ecdsa_pri.ATT_0019_1005");
			lastResult = tokenApi.findECKeyPair_usingKeyTag(keyPair);
			Log.d(logTag, "find key using tag = " + lastResult.ck_rv + ", privatekey_handle = " + keyPair.privatekey_handle);

			// sign some dummy data
			byte data[] = new byte[128];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) i;
			lastResult = tokenApi.doSign_ECDSA(keyPair, data);
			byte signature[] = (byte[]) lastResult.extra;
			Log.d(logTag, "do sign = " + lastResult.ck_rv);
			Log.d(logTag, Base64Codec2.dumpBytes("signature", 1, signature));

			// verify
			lastResult = tokenApi.doVerify_ECDSA(keyPair, data, signature);
			Log.d(logTag, "do verify = " + lastResult.ck_rv);

			// Logs the public key that the find call filled into keyPair.
			byte pk[] = keyPair.getPubkey_DER();
			Log.d(logTag, Base64Codec2.dumpBytes("PUBKEY_DER:", 1, pk));

		}
	}

	private class CreateFingerAuthKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);
				// Builds and initialises its own TokenApi, so this button works without
				// API_INITIALIZE. Its session is handed to the helper.
				TokenApi api = new TokenApi(activity).init();
				BioLoginHelper helper = new BioLoginHelper(activity, api.checkSession());
				helper.createFingerEnrollDetectionKey_api23(authKeyName);
				statusView.setText("Create_Finger_Authkey: ");
				Toast.makeText(activity, "Created", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				statusView.setText("Create_Finger_Authkey failed: " + e.toString());
			}
		}
	}

	private class FindFingerAuthKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// Passes session 0, since these validity checks are made without opening a token
				// session.
				BioLoginHelper helper = new BioLoginHelper(activity, 0L);
				boolean valid = helper.isFingerKeyValid(authKeyName);
				boolean valid2 = helper.isNewFingerDetectionKeyValid(authKeyName);
				Log.d(logTag, "finger authkey valid = " + valid + ", newFingerDetectionKey valid = " + valid2);
				statusView.setText("finger authkey valid = " + valid + ", newFingerDetectionKey valid = " + valid2);
			} catch (Exception e) {
				e.printStackTrace();
				statusView.setText(e.getMessage());
			}
		}
	}

	private class ConfirmDeviceCredential implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Get the device credential intent

			KeyguardManager manager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
			String title = "Custom Title Here";
			String description = "Custom Description Here";
			// A null intent is the case with no secure lock screen, which is handled below.
			// Otherwise the request code must match the one checked in onActivityResult.
			Intent intent = manager.createConfirmDeviceCredentialIntent(title, description);
			if (intent == null) {
				statusView.setText("No secure lock screen is set up on this device.");
				return;
			}
			startActivityForResult(intent, 38626);
		}
	}

	private class ShowInitTime implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The time is read as milliseconds since the epoch and shown through Date.toString.
			long ts = tokenApi.getInitTime();
			Date d = new Date(ts);
			statusView.setText("vSE init time = " + d.toString());
		}
	}

	private class DeleteMasterKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("Test_Delete_MasterKey: ");
			// Indexes 0 and 1 are the same two keys that CheckVseHasKey reports as key0 and key1.
			Aes256Crypto.deleteKey(0);
			Aes256Crypto.deleteKey(1);
			Toast.makeText(activity, "Done", Toast.LENGTH_SHORT).show();
		}
	}

	private class DeleteVse implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("Test_delete_VSE: ");
			File files[];
			Log.d(logTag, "Before ------------");
			// The files directory is listed before and after the reset, so the log shows what
			// resetVSE removed.
			files = getFilesDir().listFiles();
			for (File f : files) {
				Log.d(logTag, f.getAbsolutePath());
			}
			// delete vse
			try {
				// Creates a TokenApi without init() when none exists. Reset errors are only
				// printed, and the "After" listing still runs.
				if (tokenApi == null)
					tokenApi = new TokenApi(activity);
				tokenApi.resetVSE();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(logTag, "After ------------");
			files = getFilesDir().listFiles();
			for (File f : files) {
				Log.d(logTag, f.getAbsolutePath());
			}
		}
	}

	private class CheckVseHasKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			statusView.setText("Test_VSE_hasKey: ");
			boolean a, b;
			a = Aes256Crypto.hasKey(0);
			b = Aes256Crypto.hasKey(1);
			statusView.append("\ndb_key(key0): " + a + ",\n" +
					"db_data_key(key1): " + b);
			Log.w(logTag, "db_key(key0): " + a + ", " +
					"db_data_key(key1): " + b);

			File files[] = getFilesDir().listFiles();
			for (File f : files) {
				Log.d(logTag, f.getAbsolutePath());
			}
		}
	}

	private class FinalizeToken implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TokenApiReturn rv = tokenApi.doFinalize();
			// The return code is shown in hexadecimal rather than through showResult.
			statusView.setText("doFinalize = 0x" + Long.toHexString(rv.ck_rv));
		}
	}

	/**
	 * Replaces the status text, so callers that add detail must append afterwards. For example,
	 * title "PIN_LOGIN", code 5 and desc "x" give "[PIN_LOGIN] FAILED: (5),\nx\n". Listeners pass
	 * their button's label as the title.
	 */
	private void showResult(String title, long rvCode, String desc) {
		if (rvCode != 0L) {
			statusView.setText(String.format("[%s] FAILED: (%d),\n%s\n", title, rvCode, desc));
		} else {
			statusView.setText(String.format("[%s] PASS\n", title));
		}
	}

	/**
	 * Each button fills the width and is appended to actionContainer, so screen order follows call
	 * order in onCreate.
	 */
	private void addActionButton(String text, View.OnClickListener cb) {
		Button btn = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(params);
		btn.setText(text);
		btn.setOnClickListener(cb);
		actionContainer.addView(btn);
	}

	/**
	 * For code running off the UI thread: the message is wrapped in a UnitTestTextRunnable and run
	 * on the UI thread, because views may only be touched there.
	 */
	public void postStatus(String message) {
		activity.runOnUiThread(new UnitTestTextRunnable(this, message));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
		// For request 38626 the next line replaces this appended text with the confirmation
		// result.
		statusView.append("onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
		if (requestCode == 38626) {
			statusView.setText("Device credential confirmed: " + (resultCode == RESULT_OK));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asm_unit_test);
		setTitle(getTitle().toString() + " v" + AsmHelper.getSdkVersion());

		// Must be set before the listeners are created and clicked, because they reach the
		// activity through this field.
		activity = this;

		statusView = (TextView) findViewById(R.id.txt_status);
		actionContainer = (LinearLayout) findViewById(R.id.action_container);

		// Buttons appear in this order. A typical token run is API_INITIALIZE, OPEN_SESSION, then
		// PIN_LOGIN before the key tests.
		addActionButton("API_INITIALIZE", new InitApi());
		addActionButton("! ! INIT_TOKEN ! !", new InitToken());
		addActionButton("CHECK_PIN_INIT", new CheckPinInitialized());
		addActionButton("OPEN_SESSION", new OpenSession());
		addActionButton("CLOSE_SESSION", new CloseSession());
		addActionButton("PIN_LOGIN", new PinLogin());
		addActionButton("LOGOUT", new Logout());
		addActionButton("IS_TOKEN_LOGGED_IN?", new CheckLoggedIn());
		addActionButton("------------------", new ClearStatus());
		addActionButton("test TokenLoginActivity_reg", new TestTokenLoginReg());
		addActionButton("test TokenLoginActivity_auth", new TestTokenLoginAuth());
		addActionButton("Save AppReg", new SaveAppReg());
		addActionButton("Load AppReg", new LoadAppReg());
		addActionButton("gen_ECKeyPair", new GenerateEcKeyPair());
		addActionButton("find_ECKeyPair", new FindEcKeyPair());
		addActionButton("Test_ECDSA", new TestEcdsa());
		addActionButton("convert_EC_signature", new ConvertEcSignature());
		addActionButton("test AES Encrypt", new TestAesEncrypt());
		addActionButton("test ATT key", new TestAttestationKey());

		addActionButton("Delete master key", new DeleteMasterKey());
		addActionButton("Delete VSE", new DeleteVse());
		addActionButton("Finalize", new FinalizeToken());
		addActionButton("VSE Has Key?", new CheckVseHasKey());

		addActionButton("------------------", new ClearStatus());
		addActionButton("vSE create object", new CreateVseObject());
		addActionButton("vSE get object", new GetVseObject());

        addActionButton("Create Finger Authkey", new CreateFingerAuthKey());
		addActionButton("Confirm Device Credential", new ConfirmDeviceCredential());
		addActionButton("Find Finger Authkey", new FindFingerAuthKey());

		// Get vse initTime
		addActionButton("Get vSE init time", new ShowInitTime());

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_unit_test_activity, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.menu_dir) {
			// Logs the files inside each directory under the parent of the app's files directory,
			// one level deep.
			File parent = this.getFilesDir().getParentFile();
			File[] dirs = parent.listFiles();
			for (File d : dirs) {
				File[] files = d.listFiles();
				for (File f : files) {
					Log.d(logTag, f.getAbsolutePath());
				}
			}
		}
		// The superclass still handles the item, including menu_dir.
		return super.onOptionsItemSelected(item);
	}


}
