package com.gt.fido.uafv1.authenticator;

import com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception;
import com.lorvalia.vse.pkcs.pkcs11.wrapper.SoftToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/*
 * Stand-in for the native library libSecretCore behind AttestationKey.uploadAttestationKey1005:
 * a Robolectric shadow (registered in src/test/resources/robolectric.properties) that puts the
 * UAF attestation key pair of authenticator 0019#1005 on the software token, labelled
 * "ecdsa_pri.ATT_0019_1005" / "ecdsa_pub.ATT_0019_1005". The pair is a test key made for this
 * stand-in (not the vendor's); its self-signed certificate, for asset 0019#1005.crt, is:
 *
 * -----BEGIN CERTIFICATE-----
 * MIIB7zCCAZWgAwIBAgIUKp4f0eLNVsHplOlKexORP+nNbXYwCgYIKoZIzj0EAwIw
 * TTEsMCoGA1UEAwwjRXhhbXBsZSBCaW9TRSBBdHRlc3RhdGlvbiAwMDE5IzEwMDUx
 * EDAOBgNVBAoMB0V4YW1wbGUxCzAJBgNVBAYTAlVTMB4XDTI2MTIxNjA5MDMxM1oX
 * DTQ2MTIxMTA5MDMxM1owTTEsMCoGA1UEAwwjRXhhbXBsZSBCaW9TRSBBdHRlc3Rh
 * dGlvbiAwMDE5IzEwMDUxEDAOBgNVBAoMB0V4YW1wbGUxCzAJBgNVBAYTAlVTMFkw
 * EwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEpXKB9JaEVHpIOq7HLIPhBNRqOyLtQAsX
 * ZQ5uwUUSI9Z9SfDR4gdt4xjWu3IQPuebMJj/fvagWPNfy/S7vKlwkqNTMFEwHQYD
 * VR0OBBYEFJIFx3RWF1/Yp/ptdH1t/sLf2gYAMB8GA1UdIwQYMBaAFJIFx3RWF1/Y
 * p/ptdH1t/sLf2gYAMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIh
 * AJjz7ohg6Vy6PUDWtiuKsPhAuEBjzMFyLz8TQ9dJGUb6AiB7chhtG0DDMyz7ZqVz
 * DzDL88B4Mffb0RgboDdg3A3xcw==
 * -----END CERTIFICATE-----
 */
@Implements(AttestationKey.class)
public class ShadowAttestationKey {

    private static final String SPKI_HEX =
            "3059301306072a8648ce3d020106082a8648ce3d03010703420004a57281f49684547a483aaec72c83e104d46a3b22ed400b17650e6ec1451223d67d49f0d1e2076de318d6bb72103ee79b3098ff7ef6a058f35fcbf4bbbca97092";

    private static final String PKCS8_HEX =
            "308187020100301306072a8648ce3d020106082a8648ce3d030107046d306b0201010420e26720259b6bf05d0782b82980773c067fe861797aa325a41d29396eb2f2a2a3a14403420004a57281f49684547a483aaec72c83e104d46a3b22ed400b17650e6ec1451223d67d49f0d1e2076de318d6bb72103ee79b3098ff7ef6a058f35fcbf4bbbca97092";

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("SecretCore") stands here.
    }

    @Implementation
    protected static int uploadAttestationKey1005(long sessionHandle) {
        SoftToken token = SoftToken.current();
        if (token == null) {
            return 0xB3;
        }
        try {
            KeyFactory kf = KeyFactory.getInstance("EC");
            PrivateKey pri = kf.generatePrivate(new PKCS8EncodedKeySpec(hex(PKCS8_HEX)));
            PublicKey pub = kf.generatePublic(new X509EncodedKeySpec(hex(SPKI_HEX)));
            token.storeKeyPair(sessionHandle, pub, pri,
                    new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(0x3L, "ecdsa_pub.ATT_0019_1005")},
                    new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(0x3L, "ecdsa_pri.ATT_0019_1005")});
            return 0;
        } catch (PKCS11Exception e) {
            return (int) e.getErrorCode();
        } catch (Exception e) {
            return 0x06;
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
