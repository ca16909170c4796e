package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Contains general information on the properties of the HSM module.
 */
public class CK_INFO {

    /**
     * Cryptoki interface version number.
     */
    public CK_VERSION cryptokiVersion;

    /**
     * ID of the HSM manufacturer (padded with blanks, not null-terminated).
     */
    public char[] manufacturerID;

    /**
     * Bit flags.
     */
    public long flags;

    /**
     * Info about the HSM module (e.g., the HSM product name) (padded with
     * blanks, not null-terminated).
     */
    public char[] libraryDescription;

    /**
     * Version of this HSM module.
     */
    public CK_VERSION libraryVersion;

    /**
     * Makes a copy of the given CK_INFO for the package internal use.
     *
     * @param pARG the object to be cloned.
     */
    public static CK_INFO clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_INFO pARG) {
        // Maps a CK_INFO from another wrapper package field by field; null input gives null.
        if (pARG == null) {
            return null;
        }

        CK_INFO result = new CK_INFO();
        result.cryptokiVersion = CK_VERSION.clone(pARG.cryptokiVersion);
        // The two char arrays are shared with pARG, not copied; only the versions are cloned, so
        // changing either array changes both objects.
        result.manufacturerID = pARG.manufacturerID; // char[]
        result.flags = pARG.flags;
        result.libraryDescription = pARG.libraryDescription; // char[]
        result.libraryVersion = CK_VERSION.clone(pARG.libraryVersion);

        return result;
    }


    /**
     * Makes a copy of the given CK_INFO for the package internal use.
     *
     * @param pARG the object to be cloned.
     */
    public static CK_INFO clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_INFO pARG) {
        // Uses the same mapping as the overload above; keep both in step when fields change.
        if (pARG == null) {
            return null;
        }

        CK_INFO result = new CK_INFO();
        result.cryptokiVersion = CK_VERSION.clone(pARG.cryptokiVersion);
        result.manufacturerID = pARG.manufacturerID; // char[]
        result.flags = pARG.flags;
        result.libraryDescription = pARG.libraryDescription; // char[]
        result.libraryVersion = CK_VERSION.clone(pARG.libraryVersion);

        return result;
    }

    /**
     * Returns a human readable string representation of this object.
     *
     * @return The human readable string representation of this object.
     */
    public String toString() {
        // Every field must be non-null. Flags are shown in binary.
        StringBuffer buffer = new StringBuffer();
        buffer.append("  ").append("cryptokiVersion: ").append(this.cryptokiVersion.toString()).append(Constants.NEWLINE);
        buffer.append("  ").append("manufacturerID: ").append(new String(this.manufacturerID)).append(Constants.NEWLINE);
        buffer.append("  ").append("flags: ").append(Functions.toBinaryString(this.flags)).append(Constants.NEWLINE);
        buffer.append("  ").append("libraryDescription: ").append(new String(this.libraryDescription)).append(Constants.NEWLINE);
        buffer.append("  ").append("libraryVersion: ").append(this.libraryVersion.toString());

        return buffer.toString();
    }

}
