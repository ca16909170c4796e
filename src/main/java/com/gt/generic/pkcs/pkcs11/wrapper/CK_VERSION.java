/*
 * Holds a major/minor version pair as bytes. Its static clone overloads build it from the
 * CK_VERSION types of two other wrapper packages by copying both fields, and toString renders the
 * pair as major.minor.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class CK_VERSION {

  /**
   * Type byte.
   */
  public byte major;
  /**
   * Type byte.
   */
  public byte minor;

  /**
   * Returns null for null input. Otherwise it returns a new instance with both bytes copied, so
   * later changes to the source don't reach the result.
   */
  public static CK_VERSION clone(com.lorvalia.encrypter.pkcs.pkcs11.wrapper.CK_VERSION version) {
    if (version == null) {
      return null;
    }
    else {
      CK_VERSION result = new CK_VERSION();

      result.major = version.major;
      result.minor = version.minor;

      return result;
    }
  }
  
  /**
   * Performs the same null check and field copy as the other overload, for the second package's
   * version type.
   */
  public static CK_VERSION clone(com.lorvalia.vse.pkcs.pkcs11.wrapper.CK_VERSION version) {
    if (version == null) {
      return null;
    }
    else {
      CK_VERSION result = new CK_VERSION();

      result.major = version.major;
      result.minor = version.minor;

      return result;
    }
  }

  /**
   * Returns a string representation of this object.
   *
   * @return the string representation
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(major);
    buffer.append('.');
    // Pads minors below ten with a zero, so major 2, minor 1 prints as 2.01, while minor 20 prints
    // as 2.20.
    if (minor < 10) {
      buffer.append('0');
    }
    buffer.append(minor);

    return buffer.toString(); 
  }

}
