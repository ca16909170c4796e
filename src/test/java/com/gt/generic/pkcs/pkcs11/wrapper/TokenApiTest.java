/*
 * Exercises TokenApi against the token it opens in the Robolectric application context: PIN setup
 * and login state, refusal of a wrong PIN, EC key generation, lookup from a second TokenApi,
 * signing and verification, AES encryption, and reset. Each call returns a TokenApiReturn. Its
 * ck_rv is compared with TokenApi.OK or a PKCS#11 return code, and its extra holds the payload,
 * such as handles, a signature or ciphertext. Objects created while logged in stay hidden once the
 * session logs out.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** The token jobs through TokenApi, as Authenticator, WrappedKeyHandle and the login screens call them. */
@RunWith(RobolectricTestRunner.class)
public class TokenApiTest {

    private Context ctx;
    private TokenApi api;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // init returns the TokenApi itself, so construction and initialisation chain in one
        // expression.
        api = new TokenApi(ctx).init();
    }

    @Test
    public void initTokenThenPinLogin() {
        // Before initToken has set a PIN, the PIN check reports a non-OK code.
        assertNotEquals(TokenApi.OK, api.isPinInitialized().ck_rv);
        assertEquals(TokenApi.OK, api.initToken("123456").ck_rv);
        assertEquals(TokenApi.OK, api.isPinInitialized().ck_rv);
        assertFalse(api.isTokenLoggedIn());

        assertEquals(TokenApi.OK, api.pinLogin("123456").ck_rv);
        assertTrue(api.isTokenLoggedIn());
        assertEquals(TokenApi.OK, api.logout().ck_rv);
        assertFalse(api.isTokenLoggedIn());
    }

    @Test
    public void wrongPinIsRefused() {
        api.initToken("123456");
        assertEquals(0xA0L, api.pinLogin("654321").ck_rv); // CKR_PIN_INCORRECT
        assertFalse(api.isTokenLoggedIn());
        assertNotEquals(TokenApi.OK, api.generate_AESKey("k").ck_rv); // private objects need a login
    }

    @Test
    public void ecSignThenVerify() throws Exception {
        api.initToken("123456");
        api.pinLogin("123456");
        ECKeyPair made = new ECKeyPair();
        // Generation fills the ECKeyPair it is given, including the private key tag used below.
        assertEquals(TokenApi.OK, api.generate_KeyPair_EC(made).ck_rv);

        // Authenticator finds the pair by its tag, in its own TokenApi and session
        TokenApi other = new TokenApi(ctx).init();
        // The pair is built from its private key tag alone, and the find call fills in the rest,
        // including the public key DER read below.
        ECKeyPair found = new ECKeyPair(made.getPriKeyTag());
        assertEquals(TokenApi.OK, other.findECKeyPair_usingKeyTag(found).ck_rv);
        byte[] data = "signed data".getBytes(StandardCharsets.UTF_8);
        TokenApiReturn signed = other.doSign_ECDSA(found, data);
        assertEquals(TokenApi.OK, signed.ck_rv);
        byte[] raw = (byte[]) signed.extra;
        // 64 bytes hold r and s side by side, 32 bytes each.
        assertEquals(64, raw.length);

        // Verifying in the first TokenApi with the pair it made shows that both instances reach
        // the same key.
        assertEquals(TokenApi.OK, api.doVerify_ECDSA(made, data, raw).ck_rv);
        PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(found.getPubkey_DER()));
        Signature v = Signature.getInstance("SHA256withECDSA");
        v.initVerify(pub);
        v.update(data);
        // The JCA verifier expects a DER sequence of two integers, so the raw r and s are
        // converted first.
        assertTrue(v.verify(api.ec_signature_raw_to_der(raw)));

        // Byte 5 lies inside r, so flipping one bit there must make verification fail.
        raw[5] ^= 1;
        assertEquals(0xC0L, api.doVerify_ECDSA(made, data, raw).ck_rv); // CKR_SIGNATURE_INVALID
        // Deleting through the second instance also removes the pair from the first one's view.
        assertEquals(TokenApi.OK, other.deleteECKeyPair_usingKeyTag(found).ck_rv);
        assertNotEquals(TokenApi.OK, api.findECKeyPair_usingKeyTag(new ECKeyPair(made.getPriKeyTag())).ck_rv);
    }

    @Test
    public void aesRoundTrip() {
        api.initToken("123456");
        api.pinLogin("123456");
        assertEquals(TokenApi.OK, api.generate_AESKey("wrap-key").ck_rv);
        // extra is a long[] of object handles matching the label; the first one is used.
        long key = ((long[]) api.find_AESKey("wrap-key").extra)[0];
        byte[] plain = "a key handle to wrap".getBytes(StandardCharsets.UTF_8);

        byte[] enc = (byte[]) api.do_AES_encrypt(key, plain).extra;
        // The 20-byte plaintext comes back as 32 bytes, two 16-byte AES blocks.
        assertEquals(32, enc.length);
        assertArrayEquals(plain, (byte[]) api.do_AES_decrypt(key, enc).extra);

        api.logout(); // the key is private: gone from view without a login
        // A key that cannot be seen yields an empty handle array, not an error.
        assertEquals(0, ((long[]) api.find_AESKey("wrap-key").extra).length);
    }

    @Test
    public void resetWipesKeysAndData() throws Exception {
        api.initToken("123456");
        api.pinLogin("123456");
        api.generate_AESKey("wrap-key");
        assertEquals(TokenApi.OK, api.createSimpleObject("label", "value", false).ck_rv);

        api.resetVSE();
        // A new TokenApi after resetVSE must see no PIN and no stored objects.
        TokenApi fresh = new TokenApi(ctx).init();
        assertNotEquals(TokenApi.OK, fresh.isPinInitialized().ck_rv);
        assertNotEquals(TokenApi.OK, fresh.findSimpleObject("label").ck_rv);
        fresh.initToken("123456");
        fresh.pinLogin("123456");
        // Setting up the token again does not bring back the key from before the reset.
        assertEquals(0, ((long[]) fresh.find_AESKey("wrap-key").extra).length);
    }
}
