package com.lorvalia.biose.biologinhelper;

import com.lorvalia.vse.keystore.AndroidKeyStoreStandIn;
import com.lorvalia.vse.pkcs.pkcs11.wrapper.SoftToken;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the native library libBioLoginHelperJni behind BioLoginHelper's native methods:
 * a Robolectric shadow (registered in src/test/resources/robolectric.properties) that skips the
 * library load and serves the trusted-login calls from the software token (SoftToken). The face
 * feature calls have no token behind them and answer CKR_FUNCTION_NOT_SUPPORTED.
 */
@Implements(BioLoginHelper.class)
public class ShadowBioLoginHelper {

    private static final int CKR_SESSION_HANDLE_INVALID = 0xB3;
    private static final int CKR_FUNCTION_NOT_SUPPORTED = 0x54;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("BioLoginHelperJni") stands here; the keystore it works with is the stand-in.
        AndroidKeyStoreStandIn.install();
    }

    @Implementation
    protected int trustedLoginInit(long handle, byte[] kauth) {
        SoftToken token = SoftToken.current();
        return token == null ? CKR_SESSION_HANDLE_INVALID : token.trustedLoginInit(handle, kauth);
    }

    @Implementation
    protected int trustedLoginGetCryptogram(long handle, byte[] challenge, byte[] cryptogram) {
        SoftToken token = SoftToken.current();
        return token == null ? CKR_SESSION_HANDLE_INVALID : token.trustedLoginGetCryptogram(handle, challenge, cryptogram);
    }

    @Implementation
    protected int trustedLoginExternalAuthenticate(long handle, byte[] encChallenge) {
        SoftToken token = SoftToken.current();
        return token == null ? CKR_SESSION_HANDLE_INVALID : token.trustedLoginExternalAuthenticate(handle, encChallenge);
    }

    @Implementation
    protected int trustedLoginCheckKeyVersion(long handle, byte[] keyVersion) {
        SoftToken token = SoftToken.current();
        return token == null ? CKR_SESSION_HANDLE_INVALID : token.trustedLoginCheckKeyVersion(handle, keyVersion);
    }

    @Implementation
    protected int clearFeatureData(long handle, byte[] slotID) {
        return CKR_FUNCTION_NOT_SUPPORTED;
    }

    @Implementation
    protected int loadFeatureData(long handle, byte[] slotList, byte[] featureList) {
        return CKR_FUNCTION_NOT_SUPPORTED;
    }

    @Implementation
    protected int saveFeatureData(long handle, byte[] slotList, byte[] featureList) {
        return CKR_FUNCTION_NOT_SUPPORTED;
    }
}
