package com.lorvalia.encrypter.pkcs.pkcs11.wrapper;

/*
 * Stand-in for a class of the encrypter vendor PKCS#11 Java wrapper (not available); same shape as
 * the generic com.gt.generic.pkcs.pkcs11.wrapper twin.
 */
public class CK_VERSION {

    public byte major;

    public byte minor;
}
