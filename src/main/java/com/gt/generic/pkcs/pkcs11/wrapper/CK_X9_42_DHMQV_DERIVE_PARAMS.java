/*
 * Plain holder for X9.42 Diffie-Hellman MQV key-derivation parameters: a KDF type, an other-info
 * array, two public-data arrays, a private-data length and two object handles. toString renders
 * them as one indented line per field, adding a length line before each byte array.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class CK_X9_42_DHMQV_DERIVE_PARAMS {

	/**
	 * Type CK_X9_42_DH_KDF_TYPE.
	 */
	public long kdf;
	/**
	 * Type byte[].
	 */
	public byte[] pOtherInfo;
	/**
	 * Type byte[].
	 */
	public byte[] pPublicData;
	/**
	 * Type long.
	 */
	public long ulPrivateDataLen;
	/**
	 * Type CK_OBJECT_HANDLE.
	 */
	public long hPrivateData;
	/**
	 * Type byte[].
	 */
	public byte[] pPublicData2;
	/**
	 * Type CK_OBJECT_HANDLE.
	 */
	public long hPublicKey;

	/**
	 * Returns a string representation of this object.
	 *
	 * @return the string representation
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		// kdf is printed as full-width hex through Functions. The length and both handles below
		// are printed in decimal.
		buffer.append("  ").append("kdf: 0x").append(Functions.toFullHexString(kdf));
		buffer.append(Constants.NEWLINE);
		// The array lengths are read directly, so pOtherInfo, pPublicData and pPublicData2 must
		// all be non-null, or a NullPointerException is thrown.
		buffer.append("  ").append("pOtherInfoLen: ").append(pOtherInfo.length);
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("pOtherInfo: ").append(Functions.toHexString(pOtherInfo));
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("pPublicDataLen: ").append(pPublicData.length);
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("pPublicData: ").append(Functions.toHexString(pPublicData));
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("ulPrivateDataLen: ").append(ulPrivateDataLen);
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("hPrivateData: ").append(hPrivateData);
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("pPublicDataLen2: ").append(pPublicData2.length);
		buffer.append(Constants.NEWLINE);
		buffer.append("  ").append("pPublicData2: ").append(Functions.toHexString(pPublicData2));
		buffer.append(Constants.NEWLINE);
		// No line separator follows the last field, so callers joining several of these outputs
		// must add their own.
		buffer.append("  ").append("hPublicKey: ").append(hPublicKey);

		return buffer.toString();
	}

}
