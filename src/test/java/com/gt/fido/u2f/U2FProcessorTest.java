package com.gt.fido.u2f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class U2FProcessorTest {
    private static final byte[] SALT = {1, 2, 3, 4};
    private final U2FProcessor u2f = new U2FProcessor(RuntimeEnvironment.getApplication(), SALT);

    @Before
    public void setUp() {
        // Every device has one; the device key (wrapping the key handles) derives from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private static byte[] fill(int b) {
        byte[] a = new byte[32];
        Arrays.fill(a, (byte) b);
        return a;
    }

    /** U2F raw message, extended length: CLA INS P1 P2 00 Lc1 Lc2 data 00 00 (Le). */
    private static byte[] apdu(int ins, int p1, byte[]... parts) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] p : parts) data.write(p, 0, p.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); out.write(ins); out.write(p1); out.write(0);
        out.write(0); out.write(data.size() >> 8); out.write(data.size());
        out.write(data.toByteArray(), 0, data.size());
        out.write(0); out.write(0);
        return out.toByteArray();
    }

    private static int sw(byte[] resp) {
        return ((resp[resp.length - 2] & 0xff) << 8) | (resp[resp.length - 1] & 0xff);
    }

    private byte[] authenticate(int p1, byte[] challenge, byte[] appId, byte[] kh) {
        return u2f.processU2FRequest(apdu(2, p1, challenge, appId, new byte[] {(byte) kh.length}, kh)).UPPosResp;
    }

    @Test
    public void registerThenAuthenticate() throws Exception {
        byte[] appId = fill(0x11);
        FidoResult reg = u2f.processU2FRequest(apdu(1, 3, fill(0x22), appId));
        assertEquals(1, reg.fidoCmd);
        assertTrue(reg.isUPRequired);
        byte[] r = reg.UPPosResp;
        assertEquals(0x9000, sw(r));
        assertEquals(0x6985, sw(reg.UPNegResp));
        assertEquals(5, r[0]);
        byte[] pub = Arrays.copyOfRange(r, 1, 66);
        byte[] kh = Arrays.copyOfRange(r, 67, 67 + (r[66] & 0xff));

        // Attestation: certificate, then its signature over 00 || appId || challenge || kh || pub.
        ByteArrayInputStream rest = new ByteArrayInputStream(r, 67 + kh.length, r.length);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(rest);
        Signature att = Signature.getInstance("SHA256withECDSA");
        att.initVerify(cert.getPublicKey());
        att.update(new byte[] {0});
        att.update(appId);
        att.update(fill(0x22));
        att.update(kh);
        att.update(pub);
        byte[] attSig = new byte[rest.available() - 2];
        rest.read(attSig);
        assertTrue(att.verify(attSig));

        // The user key: X.509 prefix of a P-256 key || the returned 65-byte point.
        byte[] spki = new byte[91];
        System.arraycopy(java.util.Base64.getDecoder().decode(
                "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE"), 0, spki, 0, 26);
        System.arraycopy(pub, 0, spki, 26, 65);
        PublicKey userKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki));

        // Check-only on a handle of this device: "user presence required".
        assertEquals(0x6985, sw(authenticate(7, fill(0x33), appId, kh)));

        int last = -1;
        for (int i = 0; i < 2; i++) {
            byte[] challenge = fill(0x40 + i);
            FidoResult auth = u2f.processU2FRequest(apdu(2, 3, challenge, appId, new byte[] {(byte) kh.length}, kh));
            assertTrue(auth.isUPRequired);
            byte[] a = auth.UPPosResp;
            assertEquals(0x9000, sw(a));
            assertEquals(1, a[0]);
            int counter = ByteBuffer.wrap(a, 1, 4).getInt();
            assertTrue(counter > last);
            last = counter;

            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(userKey);
            s.update(appId);
            s.update(Arrays.copyOfRange(a, 0, 5));
            s.update(challenge);
            assertTrue(s.verify(Arrays.copyOfRange(a, 5, a.length - 2)));
        }
    }

    @Test
    public void unknownKeyHandleRefused() {
        byte[] appId = fill(0x11);
        byte[] kh = reg(appId);
        byte[] forged = kh.clone();
        forged[10] ^= 1;
        assertEquals(0x6A80, sw(authenticate(3, fill(0x33), appId, forged)));
        assertEquals(0x6A80, sw(authenticate(7, fill(0x33), appId, forged)));
        // A genuine handle presented for another appId is refused as well.
        assertEquals(0x6A80, sw(authenticate(3, fill(0x33), fill(0x12), kh)));
    }

    @Test
    public void version() throws Exception {
        byte[] r = u2f.processU2FRequest(new byte[] {0, 3, 0, 0, 0, 0, 0}).UPPosResp;
        assertArrayEquals("U2F_V2\u0090\u0000".getBytes("ISO-8859-1"), r);
    }

    private byte[] reg(byte[] appId) {
        byte[] r = u2f.processU2FRequest(apdu(1, 3, fill(0x22), appId)).UPPosResp;
        return Arrays.copyOfRange(r, 67, 67 + (r[66] & 0xff));
    }
}
