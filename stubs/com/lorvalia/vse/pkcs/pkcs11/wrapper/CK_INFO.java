package com.lorvalia.vse.pkcs.pkcs11.wrapper;

/*
 * Stand-in for a class of the vse vendor PKCS#11 Java wrapper (not available); same shape as
 * the generic com.gt.generic.pkcs.pkcs11.wrapper twin.
 */
public class CK_INFO {

    public CK_VERSION cryptokiVersion;

    public char[] manufacturerID;

    public long flags;

    public char[] libraryDescription;

    public CK_VERSION libraryVersion;
}
