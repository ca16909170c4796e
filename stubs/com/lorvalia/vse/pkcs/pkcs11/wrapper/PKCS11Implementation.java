package com.lorvalia.vse.pkcs.pkcs11.wrapper;

import android.content.Context;

import com.lorvalia.vse.keystore.AndroidKeyStoreStandIn;

import java.io.IOException;

import javax.crypto.Cipher;

/*
 * Stand-in for the vSE vendor PKCS#11 wrapper over libgtvsep11-bio (not available): every instance
 * talks to the one process-wide SoftToken kept in the running app's files dir. Calls the app never makes
 * answer CKR_FUNCTION_NOT_SUPPORTED.
 */
public class PKCS11Implementation implements PKCS11 {

    public PKCS11Implementation(String libName, Context context) throws IOException {
        if (context == null) {
            throw new IOException("no context for " + libName);
        }
        AndroidKeyStoreStandIn.install();
        SoftToken.open(context.getApplicationContext().getFilesDir());
    }

    private static SoftToken token() {
        return SoftToken.current();
    }

    @Override
    public void C_Initialize(Object pInitArgs, boolean bLockSafe) throws PKCS11Exception {
        token().initialize();
    }

    @Override
    public void C_Finalize(Object pReserved) throws PKCS11Exception {
        token().finalizeLib();
    }

    @Override
    public CK_INFO C_GetInfo() throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetInfo not supported");
    }

    @Override
    public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
        return token().getSlotList();
    }

    @Override
    public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetSlotInfo not supported");
    }

    @Override
    public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
        CK_TOKEN_INFO info = new CK_TOKEN_INFO();
        info.flags = token().tokenFlags(slotID);
        return info;
    }

    @Override
    public long[] C_GetMechanismList(long slotID) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetMechanismList not supported");
    }

    @Override
    public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetMechanismInfo not supported");
    }

    @Override
    public void C_InitToken(long slotID, char[] pPin, char[] pLabel, boolean bLockSafe) throws PKCS11Exception {
        token().initToken(slotID, pPin);
    }

    @Override
    public void C_InitPIN(long hSession, char[] pPin, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_InitPIN not supported");
    }

    @Override
    public void C_SetPIN(long hSession, char[] pOldPin, char[] pNewPin, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SetPIN not supported");
    }

    @Override
    public long C_OpenSession(long slotID, long flags, Object pApplication, Object Notify) throws PKCS11Exception {
        return token().openSession(slotID, flags);
    }

    @Override
    public void C_CloseSession(long hSession) throws PKCS11Exception {
        token().closeSession(hSession);
    }

    @Override
    public void C_CloseAllSessions(long slotID) throws PKCS11Exception {
        token().closeAllSessions(slotID);
    }

    @Override
    public CK_SESSION_INFO C_GetSessionInfo(long hSession) throws PKCS11Exception {
        CK_SESSION_INFO info = new CK_SESSION_INFO();
        info.state = token().sessionState(hSession);
        return info;
    }

    @Override
    public byte[] C_GetOperationState(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetOperationState not supported");
    }

    @Override
    public void C_SetOperationState(long hSession, byte[] pbtOperationState, long hEncryptionKey, long hAuthenticationKey) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SetOperationState not supported");
    }

    @Override
    public void C_Login(long hSession, long userType, char[] pPin, boolean bLockSafe) throws PKCS11Exception {
        token().login(hSession, userType, pPin);
    }

    @Override
    public void C_Logout(long hSession) throws PKCS11Exception {
        token().logout(hSession);
    }

    @Override
    public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        return token().createObject(hSession, pTemplate);
    }

    @Override
    public long C_CopyObject(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_CopyObject not supported");
    }

    @Override
    public void C_DestroyObject(long hSession, long hKey) throws PKCS11Exception {
        token().destroyObject(hSession, hKey);
    }

    @Override
    public long C_GetObjectSize(long hSession, long hKey) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetObjectSize not supported");
    }

    @Override
    public void C_GetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        token().getAttributeValue(hSession, hKey, pTemplate);
    }

    @Override
    public void C_SetAttributeValue(long hSession, long hKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SetAttributeValue not supported");
    }

    @Override
    public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        token().findObjectsInit(hSession, pTemplate);
    }

    @Override
    public long[] C_FindObjects(long hSession, long ulMaxObjectsCount) throws PKCS11Exception {
        return token().findObjects(hSession, ulMaxObjectsCount);
    }

    @Override
    public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
        token().findObjectsFinal(hSession);
    }

    @Override
    public void C_EncryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        token().cryptInit(hSession, pMechanism, hKey, Cipher.ENCRYPT_MODE);
    }

    @Override
    public byte[] C_Encrypt(long hSession, byte[] pPlainText) throws PKCS11Exception {
        return token().crypt(hSession, pPlainText);
    }

    @Override
    public byte[] C_EncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_EncryptUpdate not supported");
    }

    @Override
    public byte[] C_EncryptFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_EncryptFinal not supported");
    }

    @Override
    public void C_DecryptInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        token().cryptInit(hSession, pMechanism, hKey, Cipher.DECRYPT_MODE);
    }

    @Override
    public byte[] C_Decrypt(long hSession, byte[] pEncrypted) throws PKCS11Exception {
        return token().crypt(hSession, pEncrypted);
    }

    @Override
    public byte[] C_DecryptUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DecryptUpdate not supported");
    }

    @Override
    public byte[] C_DecryptFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DecryptFinal not supported");
    }

    @Override
    public void C_DigestInit(long hSession, CK_MECHANISM pMechanism, boolean bLockSafe) throws PKCS11Exception {
        token().digestInit(hSession, pMechanism);
    }

    @Override
    public byte[] C_Digest(long hSession, byte[] pData) throws PKCS11Exception {
        return token().digest(hSession, pData);
    }

    @Override
    public void C_DigestUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DigestUpdate not supported");
    }

    @Override
    public void C_DigestKey(long hSession, long hKey) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DigestKey not supported");
    }

    @Override
    public byte[] C_DigestFinal(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DigestFinal not supported");
    }

    @Override
    public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        token().signInit(hSession, pMechanism, hKey);
    }

    @Override
    public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
        return token().sign(hSession, pData);
    }

    @Override
    public void C_SignUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        token().signUpdate(hSession, pPart);
    }

    @Override
    public byte[] C_SignFinal(long hSession) throws PKCS11Exception {
        return token().signFinal(hSession);
    }

    @Override
    public void C_SignRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SignRecoverInit not supported");
    }

    @Override
    public byte[] C_SignRecover(long hSession, byte[] pData) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SignRecover not supported");
    }

    @Override
    public void C_VerifyInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        token().verifyInit(hSession, pMechanism, hKey);
    }

    @Override
    public void C_Verify(long hSession, byte[] pData, byte[] pSignature) throws PKCS11Exception {
        token().verify(hSession, pData, pSignature);
    }

    @Override
    public void C_VerifyUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_VerifyUpdate not supported");
    }

    @Override
    public void C_VerifyFinal(long hSession, byte[] pSignature) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_VerifyFinal not supported");
    }

    @Override
    public void C_VerifyRecoverInit(long hSession, CK_MECHANISM pMechanism, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_VerifyRecoverInit not supported");
    }

    @Override
    public byte[] C_VerifyRecover(long hSession, byte[] pSignature) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_VerifyRecover not supported");
    }

    @Override
    public byte[] C_DigestEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DigestEncryptUpdate not supported");
    }

    @Override
    public byte[] C_DecryptDigestUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DecryptDigestUpdate not supported");
    }

    @Override
    public byte[] C_SignEncryptUpdate(long hSession, byte[] pPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SignEncryptUpdate not supported");
    }

    @Override
    public byte[] C_DecryptVerifyUpdate(long hSession, byte[] pEncryptedPart) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DecryptVerifyUpdate not supported");
    }

    @Override
    public long C_GenerateKey(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        return token().generateKey(hSession, pMechanism, pTemplate);
    }

    @Override
    public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate, CK_ATTRIBUTE[] pPrivateKeyTemplate, boolean bLockSafe) throws PKCS11Exception {
        return token().generateKeyPair(hSession, pMechanism, pPublicKeyTemplate, pPrivateKeyTemplate);
    }

    @Override
    public byte[] C_WrapKey(long hSession, CK_MECHANISM pMechanism, long hWrappingKey, long hKey, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_WrapKey not supported");
    }

    @Override
    public long C_UnwrapKey(long hSession, CK_MECHANISM pMechanism, long hUnwrappingKey, byte[] pWrappedKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_UnwrapKey not supported");
    }

    @Override
    public long C_DeriveKey(long hSession, CK_MECHANISM pMechanism, long hBaseKey, CK_ATTRIBUTE[] pTemplate, boolean bLockSafe) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_DeriveKey not supported");
    }

    @Override
    public void C_SeedRandom(long hSession, byte[] pbtSeed) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_SeedRandom not supported");
    }

    @Override
    public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GenerateRandom not supported");
    }

    @Override
    public void C_GetFunctionStatus(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_GetFunctionStatus not supported");
    }

    @Override
    public void C_CancelFunction(long hSession) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_CancelFunction not supported");
    }

    @Override
    public long C_WaitForSlotEvent(long flags, Object pReserved) throws PKCS11Exception {
        throw new PKCS11Exception(SoftToken.CKR_FUNCTION_NOT_SUPPORTED, "C_WaitForSlotEvent not supported");
    }

}
