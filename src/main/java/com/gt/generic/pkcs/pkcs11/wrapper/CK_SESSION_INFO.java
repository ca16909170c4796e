/*
 * Keeps only a PKCS#11 session's state, which the two clone overloads copy from same-named classes
 * in two other wrapper packages.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Session information (C_GetSessionInfo); state is a CKS_* value.
 */
public class CK_SESSION_INFO {

    public long state;

    /**
     * Null input gives null; any other input gives a new object.
     */
    public static CK_SESSION_INFO clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_SESSION_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_SESSION_INFO result = new CK_SESSION_INFO();
        result.state = pARG.state;
        return result;
    }

    public static CK_SESSION_INFO clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_SESSION_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_SESSION_INFO result = new CK_SESSION_INFO();
        result.state = pARG.state;
        return result;
    }

    public String toString() {
        // Printed in decimal, unlike the binary flags of the other info classes.
        return "  state: " + state;
    }
}
