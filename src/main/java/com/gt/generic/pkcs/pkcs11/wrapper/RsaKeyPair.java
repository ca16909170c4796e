/*
 * Holds an RSA public key's modulus and exponent plus token handles for both keys, and derives a
 * DER encoding and a Base64 SHA-256 ID from them.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import com.gt.common.Base64Codec;

public class RsaKeyPair
{
	public byte[] publickey_mod;
	public byte[] publickey_exp;
	public Long privatekey_handle;
	public Long publickey_handle;
  
	public RsaKeyPair()
	{
  }
  
  public byte[] getPubkeyDER()
  {
    if (publickey_mod == null || publickey_exp == null)
    {
      return null;
    }
    // tag 2 = ASN.1 INTEGER
    Asn1Object asn1_mod = new Asn1Object(2, publickey_mod);
    Asn1Object asn1_exp = new Asn1Object(2, publickey_exp);
    // Children are added modulus first, then exponent, and that order fixes the encoded layout.
    Asn1Object subjectPublicKeyInfo = new Asn1Object();
    subjectPublicKeyInfo.addSubObject(asn1_mod);
    subjectPublicKeyInfo.addSubObject(asn1_exp);
    return subjectPublicKeyInfo.toDER();
  }

  public String getPubkeyID()
  {
    if (publickey_mod == null)
    {
      return null;
    }
    // Only the modulus is hashed, so keys that differ just in exponent get the same ID.
    return Base64Codec.encode(TokenApi.getSHA256(publickey_mod));
  }

  /**
   * After this both getPubkeyDER and getPubkeyID return null.
   */
  public void setNotFound()
  {
    privatekey_handle = null;
    publickey_handle = null;
    publickey_mod = null;
    publickey_exp = null;
  }
}
