/*
 * Keeps only the flags of a PKCS#11 mechanism info and copies them from either of two same-named
 * wrapper classes in other packages.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Mechanism information (C_GetMechanismInfo).
 */
public class CK_MECHANISM_INFO {

    public long flags;

    /**
     * Returns null for null input; otherwise a new object whose flags equal the source's.
     */
    public static CK_MECHANISM_INFO clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_MECHANISM_INFO result = new CK_MECHANISM_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public static CK_MECHANISM_INFO clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_MECHANISM_INFO result = new CK_MECHANISM_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public String toString() {
        return "  flags: " + Functions.toBinaryString(flags);
    }
}
