package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * The CK_CREATEMUTEX type definition represents a function pointer to a
 * application defined function called CreateMutex that creates a mutex object. This function will be
 * used by the Cryptoki library to create a mutex object.
 */
public interface CK_CREATEMUTEX {

    /**
     * The returned object is what the other mutex callbacks later receive.
     */
    public Object CK_CREATEMUTEX();

}
