package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * This structure is used to provide optional arguments to C_Initialize(). The pointers enable the application to
 * provide mutex-handling functions to the Cryptoki library.
 */
public class CK_C_INITIALIZE_ARGS {

    /**
     * Cryptoki expects all four mutex callbacks to be supplied together or all left null.
     */
    public CK_CREATEMUTEX CreateMutex;
    public CK_DESTROYMUTEX DestroyMutex;
    public CK_LOCKMUTEX LockMutex;
    public CK_UNLOCKMUTEX UnlockMutex;
    /**
     * Bit flags specifying options for C_Initialize.
     */
    public long flags;
    /**
     * Abstracted pointer type (C_void).
     */
    public Object pReserved;
}
