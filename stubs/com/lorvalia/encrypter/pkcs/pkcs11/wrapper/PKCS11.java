package com.lorvalia.encrypter.pkcs.pkcs11.wrapper;

/*
 * Stand-in for the SD Encrypter (libGTTknP11) vendor PKCS#11 Java wrapper, which is not available: its
 * interface, with the calls of the IAIK-style layout that the generic front forwards.
 */
public interface PKCS11 {

    public void C_Finalize(Object pReserved) throws PKCS11Exception;

    public CK_INFO C_GetInfo() throws PKCS11Exception;

    public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception;

    public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception;

    public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception;

    public long[] C_GetMechanismList(long slotID) throws PKCS11Exception;

    public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception;

    public void C_SetPIN(long hSession, char[] pOldPin, char[] pNewPin, boolean bLockSafe) throws PKCS11Exception;

    public long C_OpenSession(long slotID, long flags, Object pApplication, Object Notify) throws PKCS11Exception;

    public void C_CloseSession(long hSession) throws PKCS11Exception;

    public void C_CloseAllSessions(long slotID) throws PKCS11Exception;

    public CK_SESSION_INFO C_GetSessionInfo(long hSession) throws PKCS11Exception;

    public byte[] C_GetOperationState(long hSession) throws PKCS11Exception;

    public void C_SetOperationState(long hSession, byte[] pbtOperationState, long hEncryptionKey, long hAuthenticationKey) throws PKCS11Exception;

    public void C_Login(long hSession, long userType, char[] pPin, boolean bLockSafe) throws PKCS11Exception;

    public void C_Logout(long hSession) throws PKCS11Exception;

    public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public long C_CopyObject(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public void C_DestroyObject(long hSession, long hKey) throws PKCS11Exception;

    public long C_GetObjectSize(long hSession, long hKey) throws PKCS11Exception;

    public void C_GetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public void C_SetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public long[] C_FindObjects(long hSession, long ulMaxObjectsCount) throws PKCS11Exception;

    public void C_FindObjectsFinal(long hSession) throws PKCS11Exception;

    public void C_EncryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_Encrypt(long hSession, byte[] pPlainText) throws PKCS11Exception;

    public byte[] C_EncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public byte[] C_EncryptFinal(long hSession) throws PKCS11Exception;

    public void C_DecryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_Decrypt(long hSession, byte[] pEncrypted) throws PKCS11Exception;

    public byte[] C_DecryptUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception;

    public byte[] C_DecryptFinal(long hSession) throws PKCS11Exception;

    public void C_DigestInit(long hSession, CK_MECHANISM pMechanism, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_Digest(long hSession, byte[] pData) throws PKCS11Exception;

    public void C_DigestUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public void C_DigestKey(long hSession, long hKey) throws PKCS11Exception;

    public byte[] C_DigestFinal(long hSession) throws PKCS11Exception;

    public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception;

    public void C_SignUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public byte[] C_SignFinal(long hSession) throws PKCS11Exception;

    public void C_SignRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_SignRecover(long hSession, byte[] pData) throws PKCS11Exception;

    public void C_VerifyInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public void C_Verify(long hSession, byte[] pData, byte[] pSignature) throws PKCS11Exception;

    public void C_VerifyUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public void C_VerifyFinal(long hSession, byte[] pSignature) throws PKCS11Exception;

    public void C_VerifyRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_VerifyRecover(long hSession, byte[] pSignature) throws PKCS11Exception;

    public byte[] C_DigestEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public byte[] C_DecryptDigestUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception;

    public byte[] C_SignEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception;

    public byte[] C_DecryptVerifyUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception;

    public long C_GenerateKey(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate, CK_ATTRIBUTE[] pPrivateKeyTemplate, boolean bLockSafe) throws PKCS11Exception;

    public byte[] C_WrapKey(long hSession, CK_MECHANISM pMechanism, long hWrappingKey, long hKey, boolean bLockSafe) throws PKCS11Exception;

    public long C_UnwrapKey(long hSession, CK_MECHANISM pMechanism, long hUnwrappingKey, byte[] pWrappedKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public long C_DeriveKey(long hSession, CK_MECHANISM pMechanism, long hBaseKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception;

    public void C_SeedRandom(long hSession, byte[] pbtSeed) throws PKCS11Exception;

    public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception;

    public void C_GetFunctionStatus(long hSession) throws PKCS11Exception;

    public void C_CancelFunction(long hSession) throws PKCS11Exception;

    public long C_WaitForSlotEvent(long flags, Object pReserved) throws PKCS11Exception;

}
