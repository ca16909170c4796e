package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Parameters holding an initialization vector and the data to be encrypted.
 */
public class CK_AES_CBC_ENCRYPT_DATA_PARAMS {

    /**
     * Initialization vector.
     */
    public byte[] iv;

    /**
     * Pointer to the source message.
     */
    public byte[] pData;

    /**
     * Returns a human readable string representation of this object.
     *
     * @return The human readable string representation of this object.
     */
    public String toString() {
        // Prints two lines indented by two spaces, with no newline after pData, so callers add
        // their own separator.
        StringBuffer buffer = new StringBuffer();
        buffer.append("  ").append("iv: ").append(Functions.toHexString(iv)).append(Constants.NEWLINE);
        buffer.append("  ").append("pData: ").append(Functions.toHexString(pData));
        return buffer.toString();
    }
}
