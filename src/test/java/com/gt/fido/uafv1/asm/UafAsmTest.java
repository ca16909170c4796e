/*
 * Runs whole UAF registration, authentication and deregistration through UafClient, with the test
 * thread playing the user. UafClient.handleIntent runs on a worker thread while drive idles the
 * main looper, confirms the transaction screen and answers the biometric prompt. setUp clears the
 * static context, token and store left by earlier tests, then installs the asset certificate as
 * the app's signing certificate. register performs the first login before Reg and checks the
 * attestation over the KRD. Later steps verify Auth signatures with the user key from that KRD.
 */
package com.gt.fido.uafv1.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.widget.TextView;

import com.gt.fido.uafv1.authenticator.TCDisplayActivity;
import com.gt.fido.uafv1.authenticator.TokenLoginActivity;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.client.UafClient;
import com.gt.fido.uafv1.core.Base64Utils;
import com.gt.fido.uafv1.core.ChannelBinding;
import com.gt.fido.uafv1.core.ErrorCode;
import com.gt.fido.uafv1.core.TlvNode;
import com.gt.fido.uafv1.core.UAFMessage;
import com.lorvalia.uafv1.client.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

/** UafClient → ASM (FidoService) → Authenticator on the software token, with the login screens driven. */
@RunWith(RobolectricTestRunner.class)
public class UafAsmTest {
    /**
     * Each Reg and Auth request built here carries this value unchanged.
     */
    private static final String CHALLENGE = "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo";
    /**
     * Accepts only the AAID 0019#1005, which is also the name of the certificate asset loaded in
     * setUp.
     */
    private static final String POLICY = "{\"accepted\":[[{\"aaid\":[\"0019#1005\"]}]]}";
    private Application app;
    /**
     * Set by drive whenever the transaction screen is shown; a run without that screen leaves it
     * unchanged.
     */
    private String shownText;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Client and ASM keep their context, store and token in statics; each test has a new app.
        for (Class<?> c : new Class<?>[] {AppContextHelper.class, AsmHelper.class}) {
            // The field is static, so it is set with a null receiver, once on each of the two
            // classes.
            java.lang.reflect.Field context = c.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
        }
        AppContextHelper.setAppContext(app);
        // Clearing the token API and closing the store keeps key handles from an earlier test out
        // of this one.
        AsmHelper.setTokenApi(null);
        AsmHelper.closeAsmStore();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        // The facet ID is the hash of the app's signing certificate.
        byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(app.getAssets().open("0019#1005.crt")).getEncoded();
        // The package info now lists the asset certificate as its only signer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(cert)};
    }

    private static String header(String op) {
        // Returns an unclosed object, so callers append the body fields and the closing brace.
        return "{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op + "\",\"appID\":\"\",\"serverData\":\"sd\"}";
    }

    /** Runs UafClient on a worker (it blocks on the login screens) while this thread plays the user. */
    private Intent run(String uafRequest, boolean userAccepts) throws Exception {
        Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        // The request array is wrapped in a UAFMessage. The channel binding has all four parts
        // null.
        intent.putExtra("message", new UAFMessage(uafRequest, null).toString());
        intent.putExtra("channelBindings", new ChannelBinding(null, null, null, null).toString());
        // The same intent is returned, and callers read the result's errorCode and message extras
        // from it.
        drive(() -> new UafClient().handleIntent(intent), userAccepts);
        return intent;
    }

    private void drive(Runnable work, boolean userAccepts) throws Exception {
        Thread worker = new Thread(work);
        worker.start();
        // The loop ends only when the worker ends. Each pass runs the main thread's queued work,
        // handles any screen or prompt, then waits 10 ms for the worker.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // Any other started activity is taken off the queue and ignored.
            if (started != null && started.getComponent().getClassName().equals(TCDisplayActivity.class.getName())) {
                // The activity is built from the started intent, its text is recorded, and confirm
                // is clicked.
                TCDisplayActivity tc = Robolectric.buildActivity(TCDisplayActivity.class, started).setup().get();
                shownText = ((TextView) tc.findViewById(R.id.txt_transaction_text)).getText().toString();
                tc.findViewById(R.id.btn_transaction_confirm).performClick();
            }
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
                if (userAccepts) {
                    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                } else {
                    // The cancel error is what the userCancelGivesUserCancelled test expects to
                    // come back as USER_CANCELLED.
                    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
                }
            }
            worker.join(10);
        }
    }

    /** The app's first biometric login sets the token up (random PIN, bio auth key), as RPClient's login does. */
    private void firstLogin() throws Exception {
        // An array lets the lambda write the status; -1 makes the assertion fail if performLogin
        // never returned.
        short[] status = {-1};
        drive(() -> status[0] = TokenLoginActivity.performLogin(app, null, 0, null), true);
        assertEquals(0, status[0]);
    }

    private static TlvNode assertion(Intent result) throws Exception {
        // The default of -1 makes a missing errorCode fail the assertion.
        assertEquals(ErrorCode.NO_ERROR.getValue(), result.getShortExtra("errorCode", (short) -1));
        String protocol = new JSONObject(result.getStringExtra("message")).getString("uafProtocolMessage");
        // uafProtocolMessage is itself a JSON array string; the first response's first assertion
        // is base64url-decoded and parsed as TLV from offset 0.
        String b64 = new JSONArray(protocol).getJSONObject(0).getJSONArray("assertions").getJSONObject(0).getString("assertion");
        return new TlvNode().parse(Base64Utils.decodeBase64UrlSafe(b64), 0);
    }

    private static boolean verify(PublicKey key, TlvNode signedPart, TlvNode assertion) throws Exception {
        java.security.Signature s = java.security.Signature.getInstance("SHA256withECDSA");
        s.initVerify(key);
        // The whole encoded signed node is hashed, and the value under tag 0x2e06 is checked as
        // the ECDSA signature.
        s.update(signedPart.toBytes());
        return s.verify(assertion.findFirst((short) 0x2e06).getValue());
    }

    /** Registers; returns the KRD (attestation already checked against the asset certificate). */
    private TlvNode register(String username) throws Exception {
        // Must come before Reg; userCancelGivesUserCancelled skips it.
        firstLogin();
        TlvNode reg = assertion(run("[" + header("Reg") + ",\"challenge\":\"" + CHALLENGE
                + "\",\"username\":\"" + username + "\",\"policy\":" + POLICY + "}]", true));
        TlvNode krd = reg.findFirst((short) 0x3e03);
        // The value under 0x2e05 is parsed as an X.509 certificate whose key checks the signature
        // over the KRD node 0x3e03.
        X509Certificate attCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(reg.findFirst((short) 0x2e05).getValue()));
        assertTrue(verify(attCert.getPublicKey(), krd, reg));
        return krd;
    }

    private static PublicKey userKey(TlvNode krd) throws Exception {
        // The 0x2e0c value is read as an X.509-encoded EC public key.
        return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(krd.findFirst((short) 0x2e0c).getValue()));
    }

    private String authRequest(String transaction) {
        // The transaction is sent base64url-encoded as text/plain. A null transaction leaves the
        // member out, so no confirmation screen appears.
        return "[" + header("Auth") + ",\"challenge\":\"" + CHALLENGE + "\",\"policy\":" + POLICY
                + (transaction == null ? "" : ",\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\""
                + Base64Utils.encodeBase64UrlSafe(transaction.getBytes()) + "\"}]") + "}]";
    }

    @Test
    public void registerAuthenticateDeregister() throws Exception {
        TlvNode krd = register("alice");
        // The keyID is the base64url form of the KRD's 0x2e09 value; the store must hold a key
        // handle under that name after Reg.
        String keyId = Base64Utils.encodeBase64UrlSafe(krd.findFirst((short) 0x2e09).getValue());
        assertNotNull(AsmHelper.getAsmStore().getKeyHandle(keyId));

        TlvNode auth = assertion(run(authRequest(null), true));
        // The Auth signed node 0x3e04 must verify with the key registered above, and its 0x2e09
        // must equal the registered one.
        assertTrue(verify(userKey(krd), auth.findFirst((short) 0x3e04), auth));
        assertArrayEquals(krd.findFirst((short) 0x2e09).getValue(), auth.findFirst((short) 0x2e09).getValue());

        // Dereg names the AAID and the keyID, and afterwards the store no longer finds that keyID.
        Intent dereg = run("[" + header("Dereg") + ",\"authenticators\":[{\"aaid\":\"0019#1005\",\"keyID\":\"" + keyId + "\"}]}]", true);
        assertEquals(ErrorCode.NO_ERROR.getValue(), dereg.getShortExtra("errorCode", (short) -1));
        assertNull(AsmHelper.getAsmStore().getKeyHandle(keyId));
        AsmHelper.closeAsmStore();
        // With no registration left the server's Auth request finds no authenticator.
        assertEquals(ErrorCode.NO_SUITABLE_AUTHENTICATOR.getValue(),
                run(authRequest(null), true).getShortExtra("errorCode", (short) -1));
    }

    @Test
    public void longestUserNameStillAuthenticates() throws Exception {
        // UAF allows 128 characters; the key handle keeps the length in one byte.
        TlvNode krd = register("a".repeat(128));
        TlvNode auth = assertion(run(authRequest(null), true));
        assertTrue(verify(userKey(krd), auth.findFirst((short) 0x3e04), auth));
    }

    @Test
    public void userCancelGivesUserCancelled() throws Exception {
        Intent result = run("[" + header("Reg") + ",\"challenge\":\"" + CHALLENGE
                + "\",\"username\":\"alice\",\"policy\":" + POLICY + "}]", false);
        // The user declines the biometric prompt, and the error comes back in the intent.
        assertEquals(ErrorCode.USER_CANCELLED.getValue(), result.getShortExtra("errorCode", (short) -1));
    }

    @Test
    public void transactionIsShownConfirmedAndSigned() throws Exception {
        TlvNode krd = register("alice");
        TlvNode auth = assertion(run(authRequest("Pay 10 EUR to Bob"), true));
        // The text shown on screen must equal the sent text exactly, after the user has confirmed
        // it.
        assertEquals("Pay 10 EUR to Bob", shownText);
        // The value under 0x2e10 must be the SHA-256 of the same bytes that were sent.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("Pay 10 EUR to Bob".getBytes()),
                auth.findFirst((short) 0x2e10).getValue());
        assertTrue(verify(userKey(krd), auth.findFirst((short) 0x3e04), auth));
    }
}
