package com.lorvalia.vse.pkcs.pkcs11.wrapper;

/*
 * Stand-in for a class of the vse vendor PKCS#11 Java wrapper (not available); same shape as
 * the generic com.gt.generic.pkcs.pkcs11.wrapper twin.
 */
public class PKCS11Exception extends Exception {

    protected long errorCode_;

    public PKCS11Exception(long errorCode, String message) {
        super(message);
        this.errorCode_ = errorCode;
    }

    public long getErrorCode() {
        return errorCode_;
    }
}
