/*
 * Runs the Mfa jobs against a local MfaServer on a free port. It covers scan and registration,
 * approving and denying a push, polling, sign-in history, deregistration, the licence gate, server
 * error codes and payload classification. setUp clears the static state of the FIDO client and
 * ASM, then fixes ANDROID_ID, a secure keyguard, the biometric permission and the signing
 * certificate, and only then builds the server and Mfa. Each callback lands in a Result, and await
 * idles the main looper and passes every biometric prompt until it is done. Most tests start with
 * register, which passes the licence gate, runs the first bio prompt and enrols a user from the
 * server.
 */
package com.talrelio.mfasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.google.zxing.client.android.Intents;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.client.AppContextHelper;

import localserver.mfa.MfaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.lang.reflect.Field;
import java.security.cert.CertificateFactory;
import java.util.List;

/** The Mfa jobs against the local MFA server (stubs/localserver/mfa) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MfaTest {
    private Application app;
    private MfaServer server;
    /**
     * A new Mfa per test, built on this test's Application.
     */
    private Mfa mfa;

    /** One ISdkCallback result. */
    static class Result implements ISdkCallback {
        /**
         * Volatile so that await's loop sees a write made on any thread.
         */
        volatile boolean done;
        /**
         * calls counts the invocations, so a test can assert that a result was reported exactly
         * once.
         */
        int code, protocolCode, calls;
        Object data;

        @Override
        public void onResult(int resultCode, int protocolCode, Object data) {
            this.code = resultCode;
            this.protocolCode = protocolCode;
            this.data = data;
            calls++;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Client and ASM keep their context, store and token in statics; each test has a new app.
        for (Class<?> c : new Class<?>[] {AppContextHelper.class, AsmHelper.class}) {
            Field context = c.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
        }
        // The token API and the ASM store are statics too, and they are reset with the contexts.
        AsmHelper.setTokenApi(null);
        AsmHelper.closeAsmStore();
        // A fixed ANDROID_ID keeps the device identity the same from test to test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // A secure keyguard and the biometric permission let the biometric prompts be shown and
        // passed.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        // The facet ID is the hash of the app's signing certificate.
        byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(app.getAssets().open("0019#1005.crt")).getEncoded();
        // The certificate read from the assets becomes the package's only signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};
        // Port 0 picks a free port, and server.url() then carries the real one into enrolments and
        // pushes.
        server = new MfaServer(0).start();
        mfa = new Mfa(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The test itself sets the state a passed licence check leaves (there is no valid code). */
    private static void setLicensed(Mfa mfa) throws Exception {
        Field licenseError = Mfa.class.getDeclaredField("licenseError");
        licenseError.setAccessible(true);
        licenseError.setInt(mfa, 0);
    }

    /** Runs the main looper until the callback fires; the user passes each biometric prompt. */
    private static Result await(Result result) throws InterruptedException {
        // A hard cap of 30 s; past it, the assertion below fails with "no result".
        long end = System.currentTimeMillis() + 30_000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
                // Every prompt that appears is passed at once, which stands for a user who always
                // confirms.
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            }
            Thread.sleep(10);
        }
        assertTrue("no result", result.done);
        return result;
    }

    /**
     * The app's first biometric prompt sets the token up (random PIN, bio auth key); a
     * registration that has to do it inside its own token session fails.
     */
    private void firstLogin() throws Exception {
        // A result code of 0 means the prompt passed.
        assertEquals(0, await(callback(r -> mfa.mfaStartBioPrompt("Sign in", "Confirm it is you", r))).code);
    }

    private void register(String username) throws Exception {
        setLicensed(mfa);
        firstLogin();
        // enrol returns the QR payload for the user, and it is given to mfaRegister as if it had
        // been scanned.
        Result result = await(callback(r -> mfa.mfaRegister(server.enrol(username), "fcm-token", r)));
        assertEquals(0, result.code);
    }

    interface Call {
        void run(Result r) throws Exception;
    }

    /**
     * Starts the call and returns its Result without waiting; callers that need the outcome wrap
     * it in await.
     */
    private static Result callback(Call call) throws Exception {
        Result r = new Result();
        call.run(r);
        return r;
    }

    private JSONObject account(String username) throws Exception {
        // The account form that the history and deregistration jobs take: the username plus the
        // server's URL.
        return new JSONObject().put("username", username).put("url", server.url());
    }

    @Test
    public void registersScannedAccount() throws Exception {
        setLicensed(mfa);
        Result result = new Result();
        mfa.mfaScanQrCodeAndRegister("Scan the QR code", "fcm-token", result);
        // The scan goes through BarcodeScanHelperActivity, which starts ScanBarcodeActivity for a
        // result.
        Intent helperIntent = shadowOf(app).getNextStartedActivity();
        Activity helper = Robolectric.buildActivity(BarcodeScanHelperActivity.class, helperIntent).create().get();
        Intent scanIntent = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        // The scanner is skipped: the helper gets an OK result whose Intents.Scan.RESULT is the
        // server's enrolment.
        shadowOf(helper).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, server.enrol("alice")));
        assertEquals(0, await(result).code);

        List<JSONObject> accounts = mfa.mfaGetRegisteredAccounts();
        assertEquals(1, accounts.size());
        assertEquals("alice", accounts.get(0).getString("username"));
        // The company name comes from the local server's enrolment.
        assertEquals("Local Company", accounts.get(0).getString("companyName"));
    }

    @Test
    public void cancelledScanReportedOnce() throws Exception {
        Result result = new Result();
        mfa.mfaScanQrCode("Scan the QR code", result);
        Activity helper = Robolectric.buildActivity(BarcodeScanHelperActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        Intent scanIntent = shadowOf(helper).getNextStartedActivityForResult().intent;
        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scanIntent).setup().get();
        // Both the cancel button and the cancelled result reach the helper, and the result is
        // still reported only once.
        scanner.findViewById(R.id.btn_cancel_scan).performClick();
        shadowOf(helper).receiveResult(scanIntent, Activity.RESULT_CANCELED, null);
        assertEquals(10002, result.code);
        assertEquals(10003, result.protocolCode);
        assertEquals(1, result.calls);
    }

    @Test
    public void authenticatesPushRequest() throws Exception {
        register("alice");
        String push = server.push("alice", "203.0.113.7", "Taipei", "Taiwan");
        assertEquals(0, await(callback(r -> mfa.mfaAuthenticate(push, r))).code);
        // The request is answered, so a second approval is refused (1404 + 10000).
        Result again = await(callback(r -> mfa.mfaAuthenticate(push, r)));
        // The server refuses the second answer; 10001 is the failure code that the other refused
        // calls also get.
        assertEquals(10001, again.code);
        assertEquals(11404, again.protocolCode);
    }

    @Test
    public void deniesPushRequest() throws Exception {
        register("alice");
        String push = server.push("alice", "203.0.113.7", "Taipei", "Taiwan");
        Result result = await(callback(r -> mfa.mfaCancelAuthentication(push, r)));
        assertEquals(0, result.code);
        // A denial succeeds with code 0 and returns the server's JSON body, whose statusCode is
        // 1200.
        assertEquals(1200, new JSONObject((String) result.data).getInt("statusCode"));
    }

    @Test
    public void pollsPendingRequest() throws Exception {
        register("alice");
        // With no push pending, the poll returns an empty string as data.
        assertEquals("", await(callback(r -> mfa.mfaCheckLatestRequest(r))).data);
        String push = server.push("alice", "203.0.113.7", "Taipei", "Taiwan");
        Result result = await(callback(r -> mfa.mfaCheckLatestRequest(r)));
        // The poll returns the pending push, matched here by its providerId.
        assertEquals(new JSONObject(push).getString("providerId"),
                new JSONObject((String) result.data).getString("providerId"));
    }

    @Test
    public void readsSigninHistory() throws Exception {
        register("alice");
        String push = server.push("alice", "203.0.113.7", "Taipei", "Taiwan");
        // The denial leaves exactly one history entry, which is checked below.
        await(callback(r -> mfa.mfaCancelAuthentication(push, r)));
        Result result = await(callback(r -> mfa.mfaGetAccountSigninHistory(account("alice"), r)));
        JSONObject body = new JSONObject((String) result.data);
        assertEquals(2200, body.getInt("statusCode"));
        JSONArray history = body.getJSONArray("history");
        assertEquals(1, history.length());
        assertEquals("Taipei", history.getJSONObject(0).getString("city"));
        assertEquals("denied", history.getJSONObject(0).getString("status"));
    }

    @Test
    public void deregistersAccount() throws Exception {
        register("alice");
        Result result = await(callback(r -> mfa.mfaDeregister(account("alice"), r)));
        assertEquals(0, result.code);
        assertTrue(mfa.mfaGetRegisteredAccounts().isEmpty());
        // The server no longer knows the user's key.
        assertNull(server.push("alice", "203.0.113.7", "Taipei", "Taiwan"));
    }

    @Test
    public void gatedCallRefusedWithoutLicence() throws Exception {
        // Without setLicensed the call is refused synchronously, so no await is needed.
        Result result = callback(r -> mfa.mfaCheckLatestRequest(r));
        assertEquals(10001, result.code);
        assertEquals(10919, result.protocolCode);
        // When not licensed, the accounts call returns null rather than an empty list.
        assertNull(mfa.mfaGetRegisteredAccounts());
        // The same payload that is classified AUTH once licensed gives UNKNOWN here.
        assertEquals(MfaCommand.UNKNOWN, mfa.mfaGetCommand("{\"protocol\":\"gtfido_v1\"}"));
    }

    @Test
    public void serverStatusReportedWithItsCode() throws Exception {
        setLicensed(mfa);
        // Only the OTP in the enrolment is changed, so the refusal comes from the OTP check.
        String qr = new JSONObject(server.enrol("alice")).put("otp", "wrong").toString();
        Result result = await(callback(r -> mfa.mfaRegister(qr, "fcm-token", r)));
        // The server refuses the OTP with status 1401.
        assertEquals(10001, result.code);
        assertEquals(11401, result.protocolCode);
        assertTrue(mfa.mfaGetRegisteredAccounts().isEmpty());
    }

    @Test
    public void classifiesPayloadCommands() throws Exception {
        setLicensed(mfa);
        // A gtfido_v1 protocol payload is AUTH; the events e_1001, e_1002 and e_1003 give
        // REMOVE_CONFIRM, REMOVE and CANCEL_AUTH, and other events give UNKNOWN.
        assertEquals(MfaCommand.AUTH, mfa.mfaGetCommand("{\"protocol\":\"gtfido_v1\"}"));
        assertEquals(MfaCommand.REMOVE_CONFIRM, mfa.mfaGetCommand("{\"event\":\"e_1001\"}"));
        assertEquals(MfaCommand.REMOVE, mfa.mfaGetCommand("{\"event\":\"e_1002\"}"));
        assertEquals(MfaCommand.CANCEL_AUTH, mfa.mfaGetCommand("{\"event\":\"e_1003\"}"));
        assertEquals(MfaCommand.UNKNOWN, mfa.mfaGetCommand("{\"event\":\"e_1004\"}"));
    }
}
