/*
 * Exercises the token's desktop-unlock work through its public calls and checks each answer
 * against HMAC-SHA256 and AES computed separately in the test. setUp clears the singleton, marks
 * the keyguard as secure and runs initialize, so each test starts from a freshly initialised
 * token. The Windows test recomputes the device and auth HMACs from the registered keys and
 * nonces. The Mac test rebuilds the AES key from the device key and both nonces, then decrypts the
 * returned password with it. The helpers filled, hmac and aes supply the test bytes and the
 * reference crypto.
 */
package com.lorvalia.main.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.lorvalia.bluetooth.CTAPCommandConstants.Platform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The desktop-unlock jobs of GTPkcs11Token as LoadingActivity and MainService call them. */
@RunWith(RobolectricTestRunner.class)
public class GTPkcs11TokenTest {

    /**
     * Both registration tests save under this id and then ask with it, which links each
     * registration to its answer.
     */
    private static final byte[] COMPUTER_ID = {0x0A, 0x0B, 0x0C, 0x0D};

    private Context ctx;
    private GTPkcs11Token token;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The keyguard is made secure before the token initialises, so the device-lock login
        // checked in the first test has a lock to bind to.
        shadowOf((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // Clears the private static singleton by reflection; without this, getInstance would
        // return the token built for an earlier test's application.
        Field instance = GTPkcs11Token.class.getDeclaredField("instance"); // one app per test
        instance.setAccessible(true);
        instance.set(null, null);
        token = GTPkcs11Token.getInstance(ctx);
        assertTrue(token.initialize());
    }

    @Test
    public void initializeSetsPinLogsInAndBindsDeviceLockLogin() throws Exception {
        // initialize stores a generated PIN in the PREF_TYPE preferences under InitialSecret; only
        // its length of six is checked.
        String pin = Globals.getPreferenceString(ctx, "PREF_TYPE", "InitialSecret");
        assertEquals(6, pin.length());
        TokenApi api = new TokenApi(ctx).init();
        assertTrue(api.isTokenLoggedIn());

        // Logging out and then logging in with bioLogin shows that a later login needs no PIN.
        api.logout();
        assertFalse(api.isTokenLoggedIn());
        assertEquals(TokenApi.OK, api.bioLogin().ck_rv); // challenge-response with the bound key
        assertTrue(api.isTokenLoggedIn());
    }

    @Test
    public void windowsCdfAnswerMatchesHmacs() throws Exception {
        // Each buffer gets a different fill from filled, so swapping keys or nonces inside the
        // token changes the HMACs and fails the asserts.
        byte[] devKey = filled(32, 1), authKey = filled(32, 2), pwd = filled(20, 3);
        token.saveWinRegistrationData(Platform.Windows, COMPUTER_ID, devKey, authKey, pwd);
        byte[] serviceNonce = filled(32, 4), deviceNonce = filled(32, 5), sessionNonce = filled(32, 6);
        // This is the service HMAC the token accepts: the auth key over the service, device and
        // session nonces, in that order.
        byte[] serviceHmac = hmac(authKey, serviceNonce, deviceNonce, sessionNonce);

        GTPkcs11Token.CDFAuthenticationInfo info =
                token.getCDFAuthenticationInfo(COMPUTER_ID, serviceNonce, deviceNonce, sessionNonce, serviceHmac);
        // The device HMAC covers only the device nonce, under the device key; the auth HMAC then
        // chains it with the session nonce under the auth key.
        byte[] deviceHmac = hmac(devKey, deviceNonce);
        assertArrayEquals(deviceHmac, info.getDeviceHMAC());
        assertArrayEquals(hmac(authKey, deviceHmac, sessionNonce), info.getAuthHMAC());

        // With one bit flipped the service HMAC fails verification; the token still returns an
        // info object, but its device HMAC is null.
        serviceHmac[0] ^= 1; // a forged service HMAC gets no answer
        assertNull(token.getCDFAuthenticationInfo(COMPUTER_ID, serviceNonce, deviceNonce, sessionNonce, serviceHmac)
                .getDeviceHMAC());
    }

    @Test
    public void macAnswerEncryptsPasswordUnderNonceKey() throws Exception {
        byte[] pwd = "desktop password".getBytes("UTF-8"), devKey = filled(32, 7), desktopNonce = filled(32, 8);
        token.saveMacRegistrationData(Platform.Mac, COMPUTER_ID, pwd, devKey);

        GTPkcs11Token.AuthenticationInfo info = token.getMacAuthenticationInfo(COMPUTER_ID, desktopNonce);
        ByteArrayOutputStream nonces = new ByteArrayOutputStream();
        nonces.write(info.getMobileNonce());
        nonces.write(desktopNonce);
        // The key is rebuilt here as in the token. AES-CBC encrypts the 64 bytes of mobile nonce
        // plus desktop nonce under the device key, giving 80 bytes after padding. SHA-256 of that
        // ciphertext is the 32-byte key that decrypts the password.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(aes(Cipher.ENCRYPT_MODE, devKey, nonces.toByteArray()));
        assertArrayEquals(pwd, aes(Cipher.DECRYPT_MODE, aesKey, info.getEncryptedPassword()));

        // Once the Mac registration is deleted, the same request must throw GTBluetoothException
        // with a message instead of answering.
        token.deleteRegistrationData(Platform.Mac, COMPUTER_ID);
        try {
            token.getMacAuthenticationInfo(COMPUTER_ID, desktopNonce);
            throw new AssertionError("deleted registration still answered");
        } catch (com.lorvalia.bluetooth.GTBluetoothException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    /**
     * Makes repeatable bytes where byte i is v*31+i cut to a byte; for v=1 these are 31, 32, 33
     * and so on, and values above 127 wrap to negatives.
     */
    private static byte[] filled(int n, int v) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (v * 31 + i);
        }
        return b;
    }

    /**
     * Computes HMAC-SHA256 over the parts joined in argument order; with no parts it is the MAC of
     * empty data.
     */
    private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        for (byte[] p : parts) {
            mac.update(p);
        }
        return mac.doFinal();
    }

    /**
     * AES-CBC with PKCS5 padding and a zero 16-byte IV; a 32-byte key gives AES-256.
     */
    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }
}
