package com.gt.common;

import android.util.Base64;

/**
 * Base64 as FIDO UAF writes it: encoding gives base64url without padding (keyIDs, assertions);
 * decoding takes either alphabet, with or without padding and line breaks (PEM bodies).
 */
public class Base64Codec {
    private static final int URL_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, URL_FLAGS);
    }

    public static String encodeToString(byte[] data) {
        return encode(data);
    }

    public static byte[] decode(String encoded) {
        return Base64.decode(encoded.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}
