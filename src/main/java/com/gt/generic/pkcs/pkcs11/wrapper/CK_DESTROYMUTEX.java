package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * The CK_DESTROYMUTEX type definition represents a function pointer to a
 * application defined function called DestroyMutex that destroys a mutex object. This function will be
 * used by the Cryptoki library to destroy a mutex object.
 */
public interface CK_DESTROYMUTEX {

    /**
     * o is a mutex object returned earlier by CK_CREATEMUTEX.
     */
    public void CK_DESTROYMUTEX(Object o);

}
