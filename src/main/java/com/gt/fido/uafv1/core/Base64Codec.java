package com.gt.fido.uafv1.core;

import android.util.Base64;

/** Base64 with android.util.Base64 flags (0 = standard, 11 = URL_SAFE | NO_WRAP | NO_PADDING). */
public class Base64Codec {

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String encoded, int flags) {
        return Base64.decode(encoded, flags);
    }
}
