/*
 * Tracks a pair of EC key handles together with text tags that link the private and public keys.
 * The tags share a suffix after a dot, so one tag can be derived from the other. Both handles
 * start at -1 until set. Raw public key bytes set through setPubkey_RAW can be read back as
 * stored, trimmed to 64 bytes, or wrapped as a DER public key structure for the P-256 curve.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import com.gt.fido.uafv1.core.FidoException;

public class ECKeyPair {

	public long privatekey_handle;
	public long publickey_handle;
	private String priKeyTag;
	private String pubKeyTag;
	private byte[] prikeyRaw;
	private byte[] pubkeyRaw;

	public static final String PRIKEY_TAG_PREFIX = "ecdsa_pri.";
	public static final String PUBKEY_TAG_PREFIX = "ecdsa_pub.";

	public ECKeyPair(){
		// Both tags reuse this one timestamp, so at 123 ms they become ecdsa_pub.123 and
		// ecdsa_pri.123.
		long nNow = System.currentTimeMillis();

		pubKeyTag = PUBKEY_TAG_PREFIX + nNow;
		priKeyTag = PRIKEY_TAG_PREFIX + nNow;
		setNotFound();
	}

	public ECKeyPair(String priKeyTag)
	{
		this.priKeyTag = priKeyTag;
		// Yields a null public tag when the private tag does not split into exactly two parts.
		pubKeyTag = getPubkeyTagFromPrikeyTag(priKeyTag);
		setNotFound();
	}

	public static int getKeyTagLength()
	{
		// Builds a fresh pair, so the result depends on how many digits the current millisecond
		// clock has.
		return new ECKeyPair().getPriKeyTag().getBytes().length;
	}

	public static String getPubkeyTagFromPrikeyTag(String prikeyTag)
	{
		String[] strs = prikeyTag.split("\\." );

		// Only the part after the dot is kept, and the prefix is not checked. ecdsa_pri.123 gives
		// ecdsa_pub.123, x.5 gives ecdsa_pub.5, and a.b.c gives null.
		if(strs.length == 2)
			return PUBKEY_TAG_PREFIX + strs[1];
		else
			return null;
	}

	public String getPriKeyTag()
	{
		return priKeyTag;
	}

	public byte[] getPrikey_RAW()
	{
		return prikeyRaw;
	}

	public String getPubKeyTag()
	{
		return pubKeyTag;
	}

	public byte[] getPubkey_DER()
	{
		try {
			byte[] pubkeyRaw66 = new byte[66];
			// Copies the last 65 bytes to offset 1, leaving byte 0 at zero as the BIT STRING
			// unused-bits count. Byte 1 must then be 0x04.
			System.arraycopy(pubkeyRaw, pubkeyRaw.length-65, pubkeyRaw66, 1, 65);
			if (pubkeyRaw66[0] != 0x0 || pubkeyRaw66[1] != 0x04 )
				throw new FidoException("Invalid X9.62 public key format! When created by vSE, it should be 67-bytes");

			// tag 3: BIT STRING
			Asn1Object bh = new Asn1Object(3, pubkeyRaw66);

			byte[] OID_X962_EC_PUBLIC_KEY = {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01}; // 1.2.840.10045.2.1
			byte[] OID_X962_P256 = {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07}; // 1.2.840.10045.3.1.7

			// tag 6: OBJECT IDENTIFIER
			Asn1Object oid2 = new Asn1Object(6, OID_X962_EC_PUBLIC_KEY);
			Asn1Object oid1 = new Asn1Object(6, OID_X962_P256);

			Asn1Object oid = new Asn1Object();
			// Nests the algorithm OID and the curve OID together, then pairs that with the bit
			// string in the outer object, following the public key info layout.
			oid.addSubObject(oid2).addSubObject(oid1);

			Asn1Object o = new Asn1Object();
			o.addSubObject(oid).addSubObject(bh);

			return o.toDER();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] getPubkey_RAW()
	{
		return pubkeyRaw;
	}

	public byte[] getPubkey_RAW64()
	{
		// Returns the stored array itself when it is already 64 bytes. Otherwise it copies the
		// trailing 64 bytes, so a 65-byte key drops its first byte. A key shorter than 64 bytes
		// makes arraycopy throw.
		if(pubkeyRaw.length == 64)
			return pubkeyRaw;
		else{
			byte[] pubkeyRaw64 = new byte[64];
			System.arraycopy(pubkeyRaw, pubkeyRaw.length-64, pubkeyRaw64, 0, 64);
			return pubkeyRaw64;
		}
	}

	public void setNotFound()
	{
		// -1 marks a handle as not located.
		privatekey_handle = -1;
		publickey_handle = -1;
	}

	public void setPrikey_RAW(byte[] prikeyRaw)
	{
		this.prikeyRaw = prikeyRaw;
	}
	public void setPubkey_RAW(byte[] pubkeyRaw)
	{
		this.pubkeyRaw = pubkeyRaw;
	}

}
