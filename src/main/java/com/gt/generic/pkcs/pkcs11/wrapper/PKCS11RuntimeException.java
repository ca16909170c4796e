/*
 * Unchecked PKCS#11 failure whose four constructors pass a message, a cause, both or neither
 * straight to the base class.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class PKCS11RuntimeException extends TokenRuntimeException
{
  public PKCS11RuntimeException()
  {
    super();
  }

  public PKCS11RuntimeException(Exception _cause)
  {
    super(_cause);
  }

  public PKCS11RuntimeException(String _msg)
  {
    super(_msg);
  }

  public PKCS11RuntimeException(String _msg, Exception _cause)
  {
    super(_msg, _cause);
  }
}
