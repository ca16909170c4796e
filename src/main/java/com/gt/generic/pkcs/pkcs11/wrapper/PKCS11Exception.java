/*
 * Checked PKCS#11 failure that keeps a numeric error code alongside the message.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class PKCS11Exception extends TokenException {
  
  protected long errorCode_;
  
  public PKCS11Exception(long errorCode, String message) {
    super(message);
    this.errorCode_ = errorCode;
  }
  
  public long getErrorCode() {
    return errorCode_;
  }

}
