package com.gt.fido.crypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/*
 * Stand-in for the native library libgtcrypto behind CryptoJni's native methods: a Robolectric
 * shadow (registered in src/test/resources/robolectric.properties) that skips the library load.
 * The device key is derived, as the library's Java callbacks suggest, from the Android ID through
 * the registered CryptoJni object: SHA-256(ANDROID_ID), a stable 32-byte key per device.
 */
@Implements(CryptoJni.class)
public class ShadowCryptoJni {

    private static CryptoJni callback;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("gtcrypto") stands here.
    }

    @Implementation
    protected static String stringFromJNI() {
        return "gtcrypto stand-in";
    }

    @Implementation
    protected static int JniInitJavaCallback(CryptoJni passedObject) {
        callback = passedObject;
        return 0;
    }

    @Implementation
    protected static int JniGetDeviceKey(byte[] key) {
        if (callback == null || key == null || key.length != 32) {
            return -1;
        }
        try {
            byte[] digest = callback.getSHA256(callback.getAndroidDeviceId());
            System.arraycopy(digest, 0, key, 0, 32);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
