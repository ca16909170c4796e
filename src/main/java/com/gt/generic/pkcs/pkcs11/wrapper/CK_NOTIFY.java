package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Session notification callback of C_OpenSession; the app always passes null.
 */
public interface CK_NOTIFY {

    void CK_NOTIFY(long hSession, long event, Object pApplication) throws PKCS11Exception;
}
