/*
 * Converts PKCS#11 attribute and mechanism objects between this package's types and the matching
 * types of two other wrapper packages. copy methods fill existing destination elements in place.
 * to methods allocate new objects. Field values are assigned by reference, so pValue and
 * pParameter stay shared with the source.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class ObjectConverter {

	public static void copyENCRYPTER(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] src, CK_ATTRIBUTE[] dst)
			throws PKCS11Exception {
		// Mismatched lengths raise error code 5. Each dst element must already exist, or the loop
		// throws a NullPointerException.
		if (src.length != dst.length) {
			throw new PKCS11Exception((long) 5,
					"length not equal");
		} else {
			for (int i = 0; i < dst.length; i++) {
				dst[i].type = src[i].type;
				dst[i].pValue = src[i].pValue;
			}
		}
	}

	public static void copyVSE(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] src, CK_ATTRIBUTE[] dst)
			throws PKCS11Exception {
		if (src.length != dst.length) {
			throw new PKCS11Exception((long) 5,
					"length not equal");
		} else {
			for (int i = 0; i < dst.length; i++) {
				dst[i].type = src[i].type;
				dst[i].pValue = src[i].pValue;
			}
		}
	}

	public static com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM toENCRYPTER(CK_MECHANISM src) {
		// A new mechanism object is created, but pParameter below still points at the source's
		// parameter object.
		com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_MECHANISM dst = new com.lorvalia.encrypter.
				pkcs.pkcs11.wrapper.CK_MECHANISM();
		dst.mechanism = src.mechanism;
		dst.pParameter = src.pParameter;
		return dst;
	}

	public static com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] toENCRYPTER(CK_ATTRIBUTE[] src) {
		com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] dst = new com.lorvalia.encrypter.
				pkcs.pkcs11.wrapper.CK_ATTRIBUTE[src.length];
		// Each element is built with the two-argument constructor, so an empty source gives an
		// empty array.
		for (int i = 0; i < src.length; i++)
			dst[i] = new com.lorvalia.encrypter.
					pkcs.pkcs11.wrapper.CK_ATTRIBUTE(src[i].type, src[i].pValue);
		return dst;
	}

	public static com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM toVSE(CK_MECHANISM src) {
		com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_MECHANISM dst = new com.lorvalia.vse.
				pkcs.pkcs11.wrapper.CK_MECHANISM();
		dst.mechanism = src.mechanism;
		dst.pParameter = src.pParameter;
		return dst;
	}

	public static com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] toVSE(CK_ATTRIBUTE[] src) {
		// Mirrors the encrypter conversion: a new array of new attributes, with type and pValue
		// taken from each source element.
		com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE[] dst = new com.lorvalia.vse.pkcs.pkcs11
				.wrapper.CK_ATTRIBUTE[src.length];
		for (int i = 0; i < src.length; i++)
			dst[i] = new com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_ATTRIBUTE(src[i].type, src[i].pValue);
		return dst;
	}

}
