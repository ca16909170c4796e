package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * CK_KEY_DERIVATION_STRING_DATA provides the parameters to the CKM_DES_ECB_ENCRYPT_DATA
 * and CKM_DES_CBC_ENCRYPT_DATA mechanisms, specifying the input to be encrypted or decrypted.
 * <p/>
 * typedef struct CK_KEY_DERIVATION_STRING_DATA {
 * CK_BYTE_PTR pData;
 * CK_ULONG ulLen;
 * } CK_KEY_DERIVATION_STRING_DATA;
 * The fields of the structure have the following meanings:
 * pData pointer to the data, can also be null
 * ulLen length of the data
 */
public class CK_KEY_DERIVATION_STRING_DATA {

    /**
     * The C ulLen field has no counterpart here; the length comes from the array itself.
     */
    public byte[] pData;
}
