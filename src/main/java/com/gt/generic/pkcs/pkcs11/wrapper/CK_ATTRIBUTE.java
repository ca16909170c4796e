package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * One PKCS#11 attribute: its type (CKA_*) and its value (Boolean, Long, Integer, char[], String,
 * byte[] or null when the value is to be read back by C_GetAttributeValue).
 */
public class CK_ATTRIBUTE {

    public long type;

    public Object pValue;

    public CK_ATTRIBUTE(long type, Object pValue) {
        this.type = type;
        this.pValue = pValue;
    }

    public String toString() {
        return "type: " + Functions.toFullHexString(type) + ", pValue: " + pValue;
    }
}
