/*
 * Converts UTF-8 bytes to chars and back through a temporary String; malformed input bytes become
 * replacement characters instead of raising an error.
 */
package com.lorvalia.encrypter.pkcs.pkcs11.wrapper;

import java.io.UnsupportedEncodingException;

public class PKCS11UTIL {
    public static char[] utf8Decoder(byte[] buf) throws UnsupportedEncodingException {
        return new String(buf,"UTF8").toCharArray();
    };

    public static byte[] utf8Encoder(char[] buf) throws UnsupportedEncodingException {
        return new String(buf).getBytes("UTF8");
    };
}
