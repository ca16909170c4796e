/*
 * Result holder pairing a return code, error text and an optional extra value.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public class TokenApiReturn
{
  public long ck_rv;
  public String err_desc;
  public Object extra;
  
  public TokenApiReturn()
  {
    ck_rv = 5L;
    err_desc = null;
    extra = null;
	}
}
