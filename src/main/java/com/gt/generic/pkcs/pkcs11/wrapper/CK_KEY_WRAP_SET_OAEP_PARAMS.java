package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * CK_KEY_WRAP_SET_OAEP_PARAMS provides the parameters to the CKM_KEY_WRAP_SET_OAEP mechanism.
 * <p/>
 * typedef struct CK_KEY_WRAP_SET_OAEP_PARAMS {
 * CK_BYTE bBC;
 * CK_BYTE_PTR pX;
 * CK_ULONG ulXLen;
 * } CK_KEY_WRAP_SET_OAEP_PARAMS;
 * <p/>
 * ulXLen is taken from the length of pX.
 */
public class CK_KEY_WRAP_SET_OAEP_PARAMS {

    /**
     * block contents
     */
    public byte bBC;

    /**
     * extra data
     */
    public byte[] pX;

    /**
     * Returns a human readable string representation of this object.
     *
     * @return The human readable string representation of this object.
     */
    public String toString() {
        // The ulXLen line reads pX.length, so pX must be non-null here. pX is printed in binary
        // rather than hex.
        StringBuffer buffer = new StringBuffer();
        buffer.append("  ").append("bBC: ").append(this.bBC).append(Constants.NEWLINE);
        buffer.append("  ").append("pX: ").append(Functions.toBinaryString(this.pX)).append(Constants.NEWLINE);
        buffer.append("  ").append("ulXLen: ").append(pX.length);
        return buffer.toString();
    }
}
