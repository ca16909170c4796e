package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * The CK_LOCKMUTEX type definition represents a function pointer to an
 * application defined function called LockMutex that locks a mutex object. This function will be
 * used by the Cryptoki library to lock a mutex object.
 */
public interface CK_LOCKMUTEX {

    /**
     * o is a mutex object returned earlier by CK_CREATEMUTEX.
     */
    public void CK_LOCKMUTEX(Object o);

}
