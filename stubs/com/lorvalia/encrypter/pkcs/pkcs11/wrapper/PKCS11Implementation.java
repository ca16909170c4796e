/*
 * Every path through this class ends in an exception. The constructor throws IOException whatever
 * libName is, and it never reads context, so no instance is ever returned. Each C_ method is
 * reachable only through an instance. Each one throws PKCS11Exception with error code 0x54 (the
 * value ShadowBioLoginHelper names CKR_FUNCTION_NOT_SUPPORTED) and a message naming the call,
 * instead of passing the call on to a token.
 */
package com.lorvalia.encrypter.pkcs.pkcs11.wrapper;

import android.content.Context;

import java.io.IOException;

/*
 * Stand-in for the SD Encrypter vendor wrapper (libGTTknP11), which is not available: the device
 * cannot be had here, so the constructor always fails and no call reaches a token.
 */
public class PKCS11Implementation implements PKCS11 {

    public PKCS11Implementation(String libName, Context context) throws IOException {
        throw new IOException("SD Encrypter token (" + libName + ") not present");
    }

    @Override
    public void C_Finalize(Object pReserved) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Finalize: token not present");
    }

    @Override
    public CK_INFO C_GetInfo() throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetInfo: token not present");
    }

    @Override
    public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetSlotList: token not present");
    }

    @Override
    public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetSlotInfo: token not present");
    }

    @Override
    public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetTokenInfo: token not present");
    }

    @Override
    public long[] C_GetMechanismList(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetMechanismList: token not present");
    }

    @Override
    public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetMechanismInfo: token not present");
    }

    @Override
    public void C_SetPIN(long hSession, char[] pOldPin, char[] pNewPin, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SetPIN: token not present");
    }

    @Override
    public long C_OpenSession(long slotID, long flags, Object pApplication, Object Notify) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_OpenSession: token not present");
    }

    @Override
    public void C_CloseSession(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_CloseSession: token not present");
    }

    @Override
    public void C_CloseAllSessions(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_CloseAllSessions: token not present");
    }

    @Override
    public CK_SESSION_INFO C_GetSessionInfo(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetSessionInfo: token not present");
    }

    @Override
    public byte[] C_GetOperationState(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetOperationState: token not present");
    }

    @Override
    public void C_SetOperationState(long hSession, byte[] pbtOperationState, long hEncryptionKey, long hAuthenticationKey) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SetOperationState: token not present");
    }

    @Override
    public void C_Login(long hSession, long userType, char[] pPin, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Login: token not present");
    }

    @Override
    public void C_Logout(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Logout: token not present");
    }

    @Override
    public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_CreateObject: token not present");
    }

    @Override
    public long C_CopyObject(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_CopyObject: token not present");
    }

    @Override
    public void C_DestroyObject(long hSession, long hKey) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DestroyObject: token not present");
    }

    @Override
    public long C_GetObjectSize(long hSession, long hKey) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetObjectSize: token not present");
    }

    @Override
    public void C_GetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetAttributeValue: token not present");
    }

    @Override
    public void C_SetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SetAttributeValue: token not present");
    }

    @Override
    public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_FindObjectsInit: token not present");
    }

    @Override
    public long[] C_FindObjects(long hSession, long ulMaxObjectsCount) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_FindObjects: token not present");
    }

    @Override
    public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_FindObjectsFinal: token not present");
    }

    @Override
    public void C_EncryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_EncryptInit: token not present");
    }

    @Override
    public byte[] C_Encrypt(long hSession, byte[] pPlainText) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Encrypt: token not present");
    }

    @Override
    public byte[] C_EncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_EncryptUpdate: token not present");
    }

    @Override
    public byte[] C_EncryptFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_EncryptFinal: token not present");
    }

    @Override
    public void C_DecryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DecryptInit: token not present");
    }

    @Override
    public byte[] C_Decrypt(long hSession, byte[] pEncrypted) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Decrypt: token not present");
    }

    @Override
    public byte[] C_DecryptUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DecryptUpdate: token not present");
    }

    @Override
    public byte[] C_DecryptFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DecryptFinal: token not present");
    }

    @Override
    public void C_DigestInit(long hSession, CK_MECHANISM pMechanism, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DigestInit: token not present");
    }

    @Override
    public byte[] C_Digest(long hSession, byte[] pData) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Digest: token not present");
    }

    @Override
    public void C_DigestUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DigestUpdate: token not present");
    }

    @Override
    public void C_DigestKey(long hSession, long hKey) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DigestKey: token not present");
    }

    @Override
    public byte[] C_DigestFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DigestFinal: token not present");
    }

    @Override
    public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignInit: token not present");
    }

    @Override
    public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Sign: token not present");
    }

    @Override
    public void C_SignUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignUpdate: token not present");
    }

    @Override
    public byte[] C_SignFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignFinal: token not present");
    }

    @Override
    public void C_SignRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignRecoverInit: token not present");
    }

    @Override
    public byte[] C_SignRecover(long hSession, byte[] pData) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignRecover: token not present");
    }

    @Override
    public void C_VerifyInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_VerifyInit: token not present");
    }

    @Override
    public void C_Verify(long hSession, byte[] pData, byte[] pSignature) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_Verify: token not present");
    }

    @Override
    public void C_VerifyUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_VerifyUpdate: token not present");
    }

    @Override
    public void C_VerifyFinal(long hSession, byte[] pSignature) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_VerifyFinal: token not present");
    }

    @Override
    public void C_VerifyRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_VerifyRecoverInit: token not present");
    }

    @Override
    public byte[] C_VerifyRecover(long hSession, byte[] pSignature) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_VerifyRecover: token not present");
    }

    @Override
    public byte[] C_DigestEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DigestEncryptUpdate: token not present");
    }

    @Override
    public byte[] C_DecryptDigestUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DecryptDigestUpdate: token not present");
    }

    @Override
    public byte[] C_SignEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SignEncryptUpdate: token not present");
    }

    @Override
    public byte[] C_DecryptVerifyUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DecryptVerifyUpdate: token not present");
    }

    @Override
    public long C_GenerateKey(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GenerateKey: token not present");
    }

    @Override
    public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate, CK_ATTRIBUTE[] pPrivateKeyTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GenerateKeyPair: token not present");
    }

    @Override
    public byte[] C_WrapKey(long hSession, CK_MECHANISM pMechanism, long hWrappingKey, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_WrapKey: token not present");
    }

    @Override
    public long C_UnwrapKey(long hSession, CK_MECHANISM pMechanism, long hUnwrappingKey, byte[] pWrappedKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_UnwrapKey: token not present");
    }

    @Override
    public long C_DeriveKey(long hSession, CK_MECHANISM pMechanism, long hBaseKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_DeriveKey: token not present");
    }

    @Override
    public void C_SeedRandom(long hSession, byte[] pbtSeed) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_SeedRandom: token not present");
    }

    @Override
    public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GenerateRandom: token not present");
    }

    @Override
    public void C_GetFunctionStatus(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_GetFunctionStatus: token not present");
    }

    @Override
    public void C_CancelFunction(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_CancelFunction: token not present");
    }

    @Override
    public long C_WaitForSlotEvent(long flags, Object pReserved) throws PKCS11Exception {
        throw new PKCS11Exception(0x54L, "C_WaitForSlotEvent: token not present");
    }

}
