/*
 * Routes PKCS #11 calls made through the wrapper's own PKCS11 interface to one of two backend
 * PKCS11 objects, chosen once at construction from a TokenType value. Each C_ method checks
 * tokenType, converts wrapper mechanism and attribute objects into the chosen backend's matching
 * classes through ObjectConverter, and calls the backend method of the same name. Info results
 * come back through the wrapper types' static clone methods. Backend exceptions are rethrown as
 * the wrapper's PKCS11Exception with the same error code and message, so callers handle one
 * checked exception type. Handles, byte arrays and flags pass through untouched, and the class
 * keeps no session state of its own.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import android.content.Context;

import java.io.IOException;

/**
 * Each instance is bound for its whole life to one token kind. The constructor assigns exactly one
 * of the two backend fields or throws, and nothing in this class reassigns tokenType afterwards,
 * so every later dispatch takes the same branch as the first.
 */
public class PKCS11Implementation implements com.gt.generic.pkcs.pkcs11.wrapper.PKCS11 {

    /**
     * Set once in the constructor and read at the start of every C_ method to pick a branch. For
     * any instance that finished construction it holds VSE or ENCRYPTER, because every other
     * value, including null, makes the constructor throw.
     */
    private TokenType tokenType;
    /**
     * Assigned only when the constructor takes the ENCRYPTER branch. On a VSE instance it stays
     * null, and getPKCS11Impl_encrypter then returns that null.
     */
    private com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11 encrypterPkcs11;
    /**
     * Assigned only when the constructor takes the VSE branch. On an ENCRYPTER instance it stays
     * null, and getPKCS11Impl_vse returns that null.
     */
    private com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11 vsePkcs11;

    /**
     * Stores the token kind first and then builds the matching backend, giving it the Android
     * Context and a fixed first argument. No exception from a backend constructor is caught here,
     * so any such failure reaches the caller unchanged.
     */
    public PKCS11Implementation(Context context, TokenType type) throws IOException {
        this.tokenType = type;
        // Example: type == TokenType.VSE takes this branch, assigns only vsePkcs11 and leaves
        // encrypterPkcs11 null, so later calls on this instance use the VSE branches only.
        if (tokenType == TokenType.VSE) {
            vsePkcs11 = new com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Implementation("gtvsep11-bio", context);
        } else if (tokenType == TokenType.ENCRYPTER) {
            // The ENCRYPTER backend receives a different fixed first argument from the VSE one,
            // and the same Context.
            encrypterPkcs11 = new com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Implementation("GTTknP11", context);
        } else {
            // Also reached for a null type, because null is equal to neither constant. The message
            // then ends in "token: null", and the caller gets no usable instance.
            throw new IOException("Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Always produces a VSE instance through the two-argument constructor above. The result
     * behaves exactly like new PKCS11Implementation(context, TokenType.VSE), including any
     * exception from building the VSE backend.
     */
    public PKCS11Implementation(String path, Context context) throws IOException {
        this(context, TokenType.VSE);
    }

    /**
     * Does nothing beyond calling the superclass finalizer. Neither backend's C_Finalize runs from
     * here, so a caller that wants the token library finalized must call C_Finalize on this object
     * explicitly.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Every C_ method below repeats this dispatch: a VSE branch, an ENCRYPTER branch, and a
     * fallback that throws. Each backend call has its own try, so only that backend's
     * PKCS11Exception class is caught, and runtime exceptions pass through untouched. The session
     * handle goes through unchanged, so it must come from C_OpenSession on this same instance.
     */
    @Override
    public void C_CancelFunction (long sessionHandle) throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_CancelFunction(sessionHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                // Rebuilds the error from the backend's code and message only. The backend
                // exception object is not passed in, so its stack trace and cause are not part of
                // what the caller receives.
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_CancelFunction(sessionHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            // Uses -1 as this class's own error code for a refusal. All other codes callers see
            // are copied from a backend exception.
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Takes a slot ID rather than a session handle. Slot IDs come from C_GetSlotList on the same
     * backend. Under PKCS #11, session handles opened on that slot are no longer valid once this
     * returns normally, including handles still held by other parts of the caller.
     */
    @Override
    public void C_CloseAllSessions (long slotID) throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_CloseAllSessions(slotID);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_CloseAllSessions(slotID);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * After a normal return the handle must not be passed to any other method here. If the backend
     * throws, its error code is passed on, and the session is left in whatever state the backend
     * left it.
     */
    @Override
    public void C_CloseSession (long sessionHandle) throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_CloseSession(sessionHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_CloseSession(sessionHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the template into the backend's attribute class inside the try. Only the backend's
     * PKCS11Exception is caught, so any other exception thrown by ObjectConverter escapes
     * unchanged. The returned long is the backend's handle for the new copy, returned as is.
     * Unlike C_GetAttributeValue, nothing is copied back into pTemplate.
     */
    @Override
    public long C_CopyObject (long sessionHandle, long objectHandle, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                long l = vsePkcs11.C_CopyObject(sessionHandle, objectHandle, attr, v30);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                // Same conversion, but targeting the encrypter backend's attribute class. The two
                // backends use separate CK_ATTRIBUTE classes, so an array converted for one cannot
                // be handed to the other.
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                long l = encrypterPkcs11.C_CopyObject(sessionHandle, objectHandle, attr, v30);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Creates an object from the converted template and returns the backend's new object handle
     * unchanged. The caller's pTemplate is only read here, never written back. An empty template
     * is converted and forwarded like any other; whether the backend accepts it is decided there.
     */
    @Override
    public long C_CreateObject (long sessionHandle, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                long l = vsePkcs11.C_CreateObject(sessionHandle, attr, v30);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                long l = encrypterPkcs11.C_CreateObject(sessionHandle, attr, v30);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Single-part decryption. Under PKCS #11 it needs an earlier C_DecryptInit on the same
     * session. This class does not track that order, so a missing init shows up only as the
     * backend's error code. The plaintext array is the backend's own reference, returned without
     * copying.
     */
    @Override
    public byte[] C_Decrypt (long sessionHandle, byte[] pEncryptedData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_Decrypt(sessionHandle, pEncryptedData);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_Decrypt(sessionHandle, pEncryptedData);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Feeds one encrypted part into a combined decrypt-and-digest operation and returns the
     * decrypted bytes for that part. Under PKCS #11 both a decrypt and a digest operation must
     * already be active on the session. That order is enforced only by the backend.
     */
    @Override
    public byte[] C_DecryptDigestUpdate (long sessionHandle, byte[] pEncryptedPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DecryptDigestUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DecryptDigestUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Ends a multi-part decryption begun with C_DecryptInit and continued with C_DecryptUpdate. It
     * returns whatever trailing plaintext the backend produces, which may be empty, as the
     * backend's array reference.
     */
    @Override
    public byte[] C_DecryptFinal (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DecryptFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DecryptFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Only the mechanism needs converting; hKey is a plain object handle and passes straight
     * through. The conversion is needed because each backend method takes that backend's own
     * CK_MECHANISM class, not the wrapper's. The v30 flag is forwarded unchanged.
     */
    @Override
    public void C_DecryptInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_DecryptInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_DecryptInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Decrypts one part of a multi-part operation and returns the plaintext produced for that
     * part, possibly empty, as the backend's array. Parts must be sent in order after
     * C_DecryptInit and before C_DecryptFinal.
     */
    @Override
    public byte[] C_DecryptUpdate (long sessionHandle, byte[] pEncryptedPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DecryptUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DecryptUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Feeds one encrypted part into a combined decrypt-and-verify operation and returns the
     * decrypted bytes. Under PKCS #11 it needs both a decrypt and a verify operation active on the
     * session. Verification failure is only reported later by the verify finish call.
     */
    @Override
    public byte[] C_DecryptVerifyUpdate (long sessionHandle, byte[] pEncryptedPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DecryptVerifyUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DecryptVerifyUpdate(sessionHandle, pEncryptedPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism first and then the template for the new key. If either conversion
     * throws something other than the backend exception, the backend is never called. hBaseKey
     * passes through as a handle. The returned long is the backend's handle for the derived key.
     */
    @Override
    public long C_DeriveKey (long sessionHandle, CK_MECHANISM pMechanism, long hBaseKey, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                long l = vsePkcs11.C_DeriveKey(sessionHandle, mech, hBaseKey, attr, v30);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                long l = encrypterPkcs11.C_DeriveKey(sessionHandle, mech, hBaseKey, attr, v30);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Removes the object identified by objectHandle through the session's backend. On a normal
     * return that handle must not be used again, including in C_GetAttributeValue or as a key for
     * an Init call.
     */
    @Override
    public void C_DestroyObject (long sessionHandle, long objectHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_DestroyObject(sessionHandle, objectHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_DestroyObject(sessionHandle, objectHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Single-part digest of pData. Under PKCS #11 it needs C_DigestInit first, and it ends the
     * digest operation on that session. The digest bytes are returned as the backend's array
     * reference.
     */
    @Override
    public byte[] C_Digest (long sessionHandle, byte[] pData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_Digest(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_Digest(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Feeds one plaintext part into a combined digest-and-encrypt operation and returns the
     * ciphertext for that part. Both a digest and an encrypt operation must already be active on
     * the session, as the backend enforces.
     */
    @Override
    public byte[] C_DigestEncryptUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DigestEncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DigestEncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the finished digest of all parts fed through C_DigestUpdate or C_DigestKey since
     * C_DigestInit. The array comes straight from the backend.
     */
    @Override
    public byte[] C_DigestFinal (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_DigestFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_DigestFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Unlike the encrypt, decrypt, sign and verify Init calls, it takes no key handle, because
     * digesting needs only the mechanism. The mechanism is converted to the backend's class and
     * v30 is forwarded unchanged.
     */
    @Override
    public void C_DigestInit (long sessionHandle, CK_MECHANISM pMechanism, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_DigestInit(sessionHandle, mech, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_DigestInit(sessionHandle, mech, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Adds the value of the key identified by hKey to the running digest, in the same sequence as
     * C_DigestUpdate parts. Nothing is returned; the result appears only at C_DigestFinal.
     */
    @Override
    public void C_DigestKey (long sessionHandle, long hKey)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_DigestKey(sessionHandle, hKey);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_DigestKey(sessionHandle, hKey);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns nothing. Each part is only accumulated by the backend, and the digest of all parts
     * is obtained from C_DigestFinal, so parts must arrive in the order they should be hashed.
     */
    @Override
    public void C_DigestUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_DigestUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_DigestUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Single-part encryption after C_EncryptInit. Under PKCS #11 this ends the encrypt operation
     * on the session. The ciphertext array is returned exactly as the backend produced it.
     */
    @Override
    public byte[] C_Encrypt (long sessionHandle, byte[] pData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_Encrypt(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_Encrypt(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Ends a multi-part encryption and returns any remaining ciphertext, which may be an empty
     * array, straight from the backend. After it returns, a new C_EncryptInit is needed before
     * encrypting again on that session.
     */
    @Override
    public byte[] C_EncryptFinal (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_EncryptFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_EncryptFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism and forwards the key handle and v30 unchanged. This starts the
     * encrypt operation that C_Encrypt or C_EncryptUpdate with C_EncryptFinal then use on the same
     * session.
     */
    @Override
    public void C_EncryptInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_EncryptInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_EncryptInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Encrypts one part and returns the ciphertext produced so far, which can be shorter or longer
     * than the input depending on the mechanism's buffering. It is returned as the backend's
     * array.
     */
    @Override
    public byte[] C_EncryptUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_EncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_EncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Forwards pReserved as given. Under PKCS #11 this closes the library for the application, so
     * every session and handle obtained through this instance is invalid afterwards. This object
     * keeps its backend reference and offers no reinitializing path beyond calling C_Initialize
     * again.
     */
    @Override
    public void C_Finalize (Object pReserved)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_Finalize(pReserved);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_Finalize(pReserved);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the next batch of object handles matching the template from C_FindObjectsInit, at
     * most maxObjectCount of them under PKCS #11. A short or empty batch means the search has no
     * more results. The array is returned as the backend built it.
     */
    @Override
    public long[] C_FindObjects (long sessionHandle, long maxObjectCount)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long[] longs = vsePkcs11.C_FindObjects(sessionHandle, maxObjectCount);
                return longs;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long[] longs = encrypterPkcs11.C_FindObjects(sessionHandle, maxObjectCount);
                return longs;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Closes the search begun by C_FindObjectsInit. Under PKCS #11, a new search on the same
     * session cannot start until this has been called.
     */
    @Override
    public void C_FindObjectsFinal (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_FindObjectsFinal(sessionHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_FindObjectsFinal(sessionHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Starts an object search with the converted template. Unlike C_CreateObject, it also runs
     * ObjectConverter's copy step afterwards, so the caller's template array is involved on both
     * sides of the call.
     */
    @Override
    public void C_FindObjectsInit(long sessionHandle, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                vsePkcs11.C_FindObjectsInit(sessionHandle, attr, v30);
                // Runs only after the backend call returns normally; if the backend throws, the
                // catch is entered and this step is skipped. It gives ObjectConverter the backend
                // array first and the caller's template second, so the caller's objects can
                // receive what the backend array holds after the call.
                ObjectConverter.copyVSE(attr, pTemplate);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                encrypterPkcs11.C_FindObjectsInit(sessionHandle, attr, v30);
                // Encrypter counterpart of the copy step above, with the same order of arguments
                // and the same rule that it is skipped when the backend throws.
                ObjectConverter.copyENCRYPTER(attr, pTemplate);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism and then the key template before calling the backend. It returns the
     * new secret key's handle unchanged; the template is not copied back.
     */
    @Override
    public long C_GenerateKey (long sessionHandle, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                long l = vsePkcs11.C_GenerateKey(sessionHandle, mech, attr, v30);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                long l = encrypterPkcs11.C_GenerateKey(sessionHandle, mech, attr, v30);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * The public and private templates are converted separately, each into its own backend array,
     * so neither can affect the other. The returned long array is passed through as the backend
     * built it and holds the handles of the generated pair.
     */
    @Override
    public long[] C_GenerateKeyPair (long sessionHandle, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate, CK_ATTRIBUTE[] pPrivateKeyTemplate,
                                     boolean v30) throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] pkAttr = ObjectConverter.toVSE(pPublicKeyTemplate);
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] prkAttr = ObjectConverter.toVSE(pPrivateKeyTemplate);
                long[] longs = vsePkcs11.C_GenerateKeyPair(sessionHandle, mech, pkAttr, prkAttr, v30);
                return longs;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] pkAttr = ObjectConverter.toENCRYPTER(pPublicKeyTemplate);
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] prkAttr = ObjectConverter.toENCRYPTER(pPrivateKeyTemplate);
                long[] longs = encrypterPkcs11.C_GenerateKeyPair(sessionHandle, mech, pkAttr, prkAttr, v30);
                return longs;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * randomData is handed to the backend by reference, not copied. Any bytes the backend writes
     * land directly in the caller's array, which is how the random output reaches the caller,
     * since the method returns nothing.
     */
    @Override
    public void C_GenerateRandom (long sessionHandle, byte[] randomData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_GenerateRandom(sessionHandle, randomData);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_GenerateRandom(sessionHandle, randomData);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Reads attributes of objectHandle into the converted template. The copy step after the call
     * is what lets the caller's pTemplate objects receive the values the backend read; without it,
     * the values would stay in the converted array, which the caller never sees.
     */
    @Override
    public void C_GetAttributeValue (long sessionHandle, long objectHandle, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                vsePkcs11.C_GetAttributeValue(sessionHandle, objectHandle, attr, v30);
                // Skipped when the backend throws, so on failure the caller's template gets none
                // of the values from this call.
                ObjectConverter.copyVSE(attr, pTemplate);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                encrypterPkcs11.C_GetAttributeValue(sessionHandle, objectHandle, attr, v30);
                // Same copy-back for the encrypter backend. It runs only after a normal return
                // from its C_GetAttributeValue.
                ObjectConverter.copyENCRYPTER(attr, pTemplate);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Forwards the status query unchanged and returns nothing; any status other than success is
     * only seen as a translated PKCS11Exception carrying the backend's code.
     */
    @Override
    public void C_GetFunctionStatus (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_GetFunctionStatus(sessionHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_GetFunctionStatus(sessionHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Takes no arguments and does not need a session. The backend's info object is converted into
     * the wrapper's CK_INFO, so the return type never exposes a backend class.
     */
    @Override
    public CK_INFO C_GetInfo ()
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_INFO info = vsePkcs11.C_GetInfo();
                // CK_INFO.clone is given the VSE backend's CK_INFO and returns the wrapper's own
                // CK_INFO type. That conversion is what lets this method satisfy the wrapper
                // interface's return type.
                return CK_INFO.clone(info);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_INFO info = encrypterPkcs11.C_GetInfo();
                return CK_INFO.clone(info);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Looks up one mechanism type on one slot and converts the backend's result with
     * CK_MECHANISM_INFO.clone. The type value is passed through as a raw long, so it must be a
     * code the backend recognizes.
     */
    @Override
    public CK_MECHANISM_INFO C_GetMechanismInfo (long slotID, long type)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO info = vsePkcs11.C_GetMechanismInfo(slotID, type);
                return CK_MECHANISM_INFO.clone(info);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO info = encrypterPkcs11.C_GetMechanismInfo(slotID, type);
                return CK_MECHANISM_INFO.clone(info);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the mechanism type codes the backend reports for slotID, as the backend's own array.
     * These codes are the values to put in a CK_MECHANISM before the Init calls.
     */
    @Override
    public long[] C_GetMechanismList (long slotID)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long[] longs = vsePkcs11.C_GetMechanismList(slotID);
                return longs;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long[] longs = encrypterPkcs11.C_GetMechanismList(slotID);
                return longs;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the backend's size figure for the object unchanged as a long. No conversion is
     * needed because only handles cross the boundary.
     */
    @Override
    public long C_GetObjectSize (long sessionHandle, long objectHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long l = vsePkcs11.C_GetObjectSize(sessionHandle, objectHandle);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long l = encrypterPkcs11.C_GetObjectSize(sessionHandle, objectHandle);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * The returned bytes are opaque and come from the backend active for this instance. They are
     * meaningful only when handed back to C_SetOperationState on the same backend, never to an
     * instance of the other token kind.
     */
    @Override
    public byte[] C_GetOperationState (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_GetOperationState(sessionHandle);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_GetOperationState(sessionHandle);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the backend's session info into the wrapper's CK_SESSION_INFO through its static
     * clone, so callers read session state without touching backend classes.
     */
    @Override
    public CK_SESSION_INFO C_GetSessionInfo (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_SESSION_INFO info = vsePkcs11.C_GetSessionInfo(sessionHandle);
                return CK_SESSION_INFO.clone(info);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_SESSION_INFO info = encrypterPkcs11.C_GetSessionInfo(sessionHandle);
                return CK_SESSION_INFO.clone(info);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Reads slot information through the backend and returns it as the wrapper's CK_SLOT_INFO via
     * the static clone. slotID must be one the same backend listed.
     */
    @Override
    public CK_SLOT_INFO C_GetSlotInfo (long slotID)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_SLOT_INFO info = vsePkcs11.C_GetSlotInfo(slotID);
                return CK_SLOT_INFO.clone(info);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_SLOT_INFO info = encrypterPkcs11.C_GetSlotInfo(slotID);
                return CK_SLOT_INFO.clone(info);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * tokenPresent is forwarded unchanged. The slot IDs returned are the backend's and are the
     * values every slot-taking method in this class expects.
     */
    @Override
    public long[] C_GetSlotList (boolean tokenPresent)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long[] longs = vsePkcs11.C_GetSlotList(tokenPresent);
                return longs;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long[] longs = encrypterPkcs11.C_GetSlotList(tokenPresent);
                return longs;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the backend's token info into the wrapper's CK_TOKEN_INFO via its static clone. The
     * returned object is built after the backend call succeeds, never on failure.
     */
    @Override
    public CK_TOKEN_INFO C_GetTokenInfo (long slotID)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_TOKEN_INFO info = vsePkcs11.C_GetTokenInfo(slotID);
                return CK_TOKEN_INFO.clone(info);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_TOKEN_INFO info = encrypterPkcs11.C_GetTokenInfo(slotID);
                return CK_TOKEN_INFO.clone(info);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Forwards the PIN characters to the VSE backend by reference, not copied here. On an
     * ENCRYPTER instance the method returns normally without any backend call, so a caller cannot
     * tell from the outcome which token kind handled it.
     */
    @Override
    public void C_InitPIN (long sessionHandle, char[] pPin, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_InitPIN(sessionHandle, pPin, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            // The encrypter token silently ignores this call.
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Only a VSE instance passes slotID, PIN and label to a backend. On an ENCRYPTER instance the
     * call returns normally and no backend method runs at all.
     */
    @Override
    public void C_InitToken (long slotID, char[] pPin, char[] pLabel, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_InitToken(slotID, pPin, pLabel, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            // The encrypter token silently ignores this call.
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * The only C_ method whose ENCRYPTER branch refuses instead of forwarding. An ENCRYPTER
     * instance always gets a -1 PKCS11Exception here, while its other methods still reach the
     * encrypter backend. On a VSE instance the backend call runs with v30 unchanged.
     */
    @Override
    public void C_Initialize (CK_C_INITIALIZE_ARGS pInitArgs, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_Initialize(null, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            // Uses the same -1 refusal as the fallback branch below, so a caller cannot tell from
            // the exception alone whether the token kind was ENCRYPTER or unsupported; the message
            // names the token type.
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * userType and the PIN characters pass straight through to the backend. Under PKCS #11, a
     * login applies to every session the application has open on that token, not only to
     * sessionHandle.
     */
    @Override
    public void C_Login (long sessionHandle, long userType, char[] pPin, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_Login(sessionHandle, userType, pPin, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_Login(sessionHandle, userType, pPin, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Ends the logged-in state begun by C_Login. Under PKCS #11, this also affects the
     * application's other sessions on the same token.
     */
    @Override
    public void C_Logout (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_Logout(sessionHandle);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_Logout(sessionHandle);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the backend's session handle unchanged. That value is what every session-taking
     * method in this class expects, and it is valid only on this instance, because the other
     * backend never issued it. slotID, flags and pApplication are forwarded as given.
     */
    @Override
    public long C_OpenSession (long slotID, long flags, Object pApplication, CK_NOTIFY Notify)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long l = vsePkcs11.C_OpenSession(slotID, flags, pApplication, null);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long l = encrypterPkcs11.C_OpenSession(slotID, flags, pApplication, null);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * pSeed is passed by reference to the backend for mixing into its random generator. Nothing is
     * returned, so a refused seed is visible only as a translated exception.
     */
    @Override
    public void C_SeedRandom (long sessionHandle, byte[] pSeed)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_SeedRandom(sessionHandle, pSeed);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_SeedRandom(sessionHandle, pSeed);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Writes the converted template's values to the object, then runs the same copy-back as
     * C_GetAttributeValue. As there, the copy step is skipped when the backend throws.
     */
    @Override
    public void C_SetAttributeValue (long sessionHandle, long objectHandle, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                vsePkcs11.C_SetAttributeValue(sessionHandle, objectHandle, attr, v30);
                ObjectConverter.copyVSE(attr, pTemplate);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                encrypterPkcs11.C_SetAttributeValue(sessionHandle, objectHandle, attr, v30);
                ObjectConverter.copyENCRYPTER(attr, pTemplate);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * pOperationState must be bytes returned by C_GetOperationState from the same backend. The two
     * key handles are forwarded unchanged for the backend to use when restoring the saved
     * operation.
     */
    @Override
    public void C_SetOperationState (long sessionHandle, byte[] pOperationState, long hEncryptionKey, long hAuthenticationKey)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_SetOperationState(sessionHandle, pOperationState, hEncryptionKey, hAuthenticationKey);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_SetOperationState(sessionHandle, pOperationState, hEncryptionKey, hAuthenticationKey);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Forwards both PIN arrays by reference to whichever backend is active. Unlike C_InitPIN, the
     * ENCRYPTER branch here really calls its backend.
     */
    @Override
    public void C_SetPIN (long sessionHandle, char[] pOldPin, char[] pNewPin, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_SetPIN(sessionHandle, pOldPin, pNewPin, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_SetPIN(sessionHandle, pOldPin, pNewPin, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Single-part signing after C_SignInit. It returns the signature bytes exactly as the backend
     * produced them and, under PKCS #11, ends the sign operation on that session.
     */
    @Override
    public byte[] C_Sign (long sessionHandle, byte[] pData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_Sign(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_Sign(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Feeds one part into a combined sign-and-encrypt operation and returns that part's
     * ciphertext. Both operations must already be active on the session, as the backend enforces.
     */
    @Override
    public byte[] C_SignEncryptUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_SignEncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_SignEncryptUpdate(sessionHandle, pPart);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns the signature over all parts fed through C_SignUpdate since C_SignInit, straight
     * from the backend's array.
     */
    @Override
    public byte[] C_SignFinal (long sessionHandle)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_SignFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_SignFinal(sessionHandle);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism and forwards the signing key handle and v30 unchanged. This starts
     * the operation that C_Sign, or C_SignUpdate followed by C_SignFinal, completes on the same
     * session.
     */
    @Override
    public void C_SignInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_SignInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_SignInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Signs pData with a mechanism that lets the data be recovered from the signature. It needs
     * C_SignRecoverInit first, and the signature array comes back from the backend unchanged.
     */
    @Override
    public byte[] C_SignRecover (long sessionHandle, byte[] pData)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_SignRecover(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_SignRecover(sessionHandle, pData);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Same conversion as C_SignInit, but it starts a sign-with-recovery operation for
     * C_SignRecover on the same session.
     */
    @Override
    public void C_SignRecoverInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_SignRecoverInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_SignRecoverInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Accumulates one part of data to be signed and returns nothing. The signature appears only at
     * C_SignFinal, so parts must arrive in signing order.
     */
    @Override
    public void C_SignUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_SignUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_SignUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism and the template for the unwrapped key. pWrappedKey bytes and
     * hUnwrappingKey pass through unchanged, and the return value is the backend's handle for the
     * newly created key object.
     */
    @Override
    public long C_UnwrapKey (long sessionHandle, CK_MECHANISM pMechanism, long hUnwrappingKey, byte[] pWrappedKey, CK_ATTRIBUTE[] pTemplate, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toVSE(pTemplate);
                long l = vsePkcs11.C_UnwrapKey(sessionHandle, mech, hUnwrappingKey, pWrappedKey, attr, v30);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] attr = ObjectConverter.toENCRYPTER(pTemplate);
                long l = encrypterPkcs11.C_UnwrapKey(sessionHandle, mech, hUnwrappingKey, pWrappedKey, attr, v30);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Returns nothing on success. A signature that does not match is reported only as a translated
     * PKCS11Exception carrying the backend's error code, so callers must treat a normal return as
     * the success signal.
     */
    @Override
    public void C_Verify (long sessionHandle, byte[] pData, byte[] pSignature)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_Verify(sessionHandle, pData, pSignature);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_Verify(sessionHandle, pData, pSignature);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Checks the signature against all parts sent through C_VerifyUpdate. As with C_Verify, a
     * mismatch surfaces only as a translated exception, not as a return value.
     */
    @Override
    public void C_VerifyFinal (long sessionHandle, byte[] pSignature)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_VerifyFinal(sessionHandle, pSignature);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_VerifyFinal(sessionHandle, pSignature);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism and forwards the verification key handle and v30 unchanged. It starts
     * the operation that C_Verify, or C_VerifyUpdate with C_VerifyFinal, completes on the same
     * session.
     */
    @Override
    public void C_VerifyInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_VerifyInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_VerifyInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Verifies a signature and returns the data recovered from it as the backend's array. It needs
     * C_VerifyRecoverInit first on the same session.
     */
    @Override
    public byte[] C_VerifyRecover (long sessionHandle, byte[] pSignature)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                byte[] bytes = vsePkcs11.C_VerifyRecover(sessionHandle, pSignature);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                byte[] bytes = encrypterPkcs11.C_VerifyRecover(sessionHandle, pSignature);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Same conversion as C_VerifyInit, but it starts a verify-with-recovery operation for
     * C_VerifyRecover.
     */
    @Override
    public void C_VerifyRecoverInit (long sessionHandle, CK_MECHANISM pMechanism, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                vsePkcs11.C_VerifyRecoverInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                encrypterPkcs11.C_VerifyRecoverInit(sessionHandle, mech, hKey, v30);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Accumulates one part of the data whose signature C_VerifyFinal will check. Nothing is
     * returned, and an out-of-order call fails only through the backend's error code.
     */
    @Override
    public void C_VerifyUpdate (long sessionHandle, byte[] pPart)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                vsePkcs11.C_VerifyUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                encrypterPkcs11.C_VerifyUpdate(sessionHandle, pPart);
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * flags and pReserved are forwarded unchanged, and the returned long is the backend's slot ID
     * for the event. Whether the call blocks depends on flags and on the backend.
     */
    @Override
    public long C_WaitForSlotEvent (long flags, Object pReserved)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                long l = vsePkcs11.C_WaitForSlotEvent(flags, pReserved);
                return l;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                long l = encrypterPkcs11.C_WaitForSlotEvent(flags, pReserved);
                return l;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Converts the mechanism. The wrapping key and target key handles pass through unchanged, and
     * the wrapped key bytes come back as the backend's array, ready for C_UnwrapKey on a
     * compatible backend.
     */
    @Override
    public byte[] C_WrapKey (long sessionHandle, CK_MECHANISM pMechanism, long hWrappingKey, long hKey, boolean v30)
        throws PKCS11Exception {
        if (tokenType == TokenType.VSE) {
            try {
                com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toVSE(pMechanism);
                byte[] bytes = vsePkcs11.C_WrapKey(sessionHandle, mech, hWrappingKey, hKey, v30);
                return bytes;
            } catch (com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else if  (tokenType == TokenType.ENCRYPTER) {
            try {
                com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM mech = ObjectConverter.toENCRYPTER(pMechanism);
                byte[] bytes = encrypterPkcs11.C_WrapKey(sessionHandle, mech, hWrappingKey, hKey, v30);
                return bytes;
            } catch (com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11Exception e) {
                throw new PKCS11Exception(e.getErrorCode(), e.getMessage());
            }
        } else {
            throw new PKCS11Exception(-1l, "Wrapper function not implemented for token: " + this.tokenType);
        }
    }

    /**
     * Exposes the encrypter backend directly, bypassing the exception translation above, so calls
     * made on it throw the backend's own exception class. Returns null on a VSE instance, because
     * only the ENCRYPTER branch of the constructor assigns this field.
     */
    public com.lorvalia.encrypter.pkcs.pkcs11.wrapper.PKCS11 getPKCS11Impl_encrypter() {
        return encrypterPkcs11;
    }

    /**
     * Exposes the VSE backend directly, with the same bypass of error translation as the encrypter
     * getter. Returns null on an ENCRYPTER instance, since that constructor branch never assigns
     * this field.
     */
    public com.lorvalia.vse.pkcs.pkcs11.wrapper.PKCS11 getPKCS11Impl_vse() {
        return vsePkcs11;
    }

    /**
     * Lets callers check which backend getter will return non-null before using it. The value
     * never changes after construction.
     */
    public TokenType getTokenType() {
        return tokenType;
    }
}
