/*
 * Static helpers that forward to Base64Codec with flag value 0 or 11, plus a routine that strips
 * JSON slash escapes.
 */
package com.gt.fido.uafv1.core;

public class Base64Utils {

    public static String encodeBase64(byte[] bytes){
        return Base64Codec.encode(bytes, 0);
    }

    public static byte[] decodeBase64(String encoded){
        return Base64Codec.decode(encoded, 0);
    }

    public static String encodeBase64UrlSafe(byte[] bytes){
        return Base64Codec.encode(bytes, 11);
    }

    public static byte[] decodeBase64UrlSafe(String encoded){
        return Base64Codec.decode(encoded, 11);
    }

    /**
     * Loops until no "\/" remains, so the characters a\\/b first become a\/b and then a/b.
     */
    public static String unescapeSlashes(String in){
        String uns = in;
        while (uns.contains("\\/")){
            uns = uns.replace("\\/", "/");
        }
        return uns;
    }


}
