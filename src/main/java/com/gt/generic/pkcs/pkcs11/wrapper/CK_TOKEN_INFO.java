/*
 * Keeps only a PKCS#11 token's flags, which the two clone overloads copy from same-named classes
 * in two other wrapper packages; a null source gives null.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Token information (C_GetTokenInfo); flags hold CKF_TOKEN_INITIALIZED, CKF_USER_PIN_INITIALIZED, ...
 */
public class CK_TOKEN_INFO {

    public long flags;

    public static CK_TOKEN_INFO clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_TOKEN_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_TOKEN_INFO result = new CK_TOKEN_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public static CK_TOKEN_INFO clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_TOKEN_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_TOKEN_INFO result = new CK_TOKEN_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public String toString() {
        // Flags 0 print as "  flags: 0", since the binary form has no padding.
        return "  flags: " + Functions.toBinaryString(flags);
    }
}
