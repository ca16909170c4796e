/*
 * Keeps only a PKCS#11 slot's flags, which the two clone overloads copy from same-named classes in
 * two other wrapper packages.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Slot information (C_GetSlotInfo).
 */
public class CK_SLOT_INFO {

    public long flags;

    public static CK_SLOT_INFO clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_SLOT_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_SLOT_INFO result = new CK_SLOT_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public static CK_SLOT_INFO clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_SLOT_INFO pARG) {
        if (pARG == null) {
            return null;
        }
        CK_SLOT_INFO result = new CK_SLOT_INFO();
        result.flags = pARG.flags;
        return result;
    }

    public String toString() {
        // Shows the flags as bits without padding, e.g. flags 5 prints as "  flags: 101".
        return "  flags: " + Functions.toBinaryString(flags);
    }
}
