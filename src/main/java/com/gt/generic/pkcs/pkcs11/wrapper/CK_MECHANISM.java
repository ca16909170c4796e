package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * A mechanism (CKM_*) with its parameter (null, or e.g. the byte[] IV of CKM_AES_CBC_PAD).
 */
public class CK_MECHANISM {

    public long mechanism;

    public Object pParameter;

    public String toString() {
        return "mechanism: " + Functions.toFullHexString(mechanism) + ", pParameter: " + pParameter;
    }
}
