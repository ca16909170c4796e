package com.gt.fido.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CryptoJni {
    private final String tag = CryptoJni.class.getSimpleName();

    private Context appContext;

    private CryptoJni() {
    }

    // Loads the 'gtcrypto' native library.
    static {
        System.loadLibrary("gtcrypto");
    }

    private static CryptoJni instance = null;

    /**
     * Usage:
     * CryptoJni jni = CryptoJni.getInstance();
     * String result = jni.stringFromJNI();
     *
     * @return  Singleton object
     */
    public static CryptoJni getInstance() {
        if (instance == null) {
            instance = new CryptoJni();
            JniInitJavaCallback(instance);
        }
        return instance;
    }

    /**
     * A native method that is implemented by the 'gtcrypto' native library,
     * which is packaged with this application.
     */
    public static native String stringFromJNI();


    public byte[] getAndroidDeviceId() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidId.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Return KEK (Key Encrypt Key) for wrapping user keys.
     * @param ctx   Android App Context
     * @return      256-bit AES key or null for error.
     */
    public byte[] getDeviceKey(Context ctx) {
        appContext = ctx.getApplicationContext();

        final byte[] key = new byte[32];
        int ret = JniGetDeviceKey(key);
        if (ret == 0) return key;

        return null;
    }

    //helper functions
    public byte[] getSHA256(final byte[] data) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(data);
        } catch (Exception e) { e.printStackTrace(); }

        return null;
    }

    /**
     * Native methods implemented in the 'gtcrypto' library
     */
    private static native int JniGetDeviceKey(byte[] key);
    private static native int JniInitJavaCallback(CryptoJni passedObject);

    //Logs the given number
    public void test1(int no) {
        Log.d(tag, "test1() = " + no);
    }
}
