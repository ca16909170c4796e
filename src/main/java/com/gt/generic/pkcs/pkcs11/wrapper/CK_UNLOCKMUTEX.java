/*
 * Callback interface for unlocking a mutex object passed in as pMutex.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public interface CK_UNLOCKMUTEX {
	
  void CK_UNLOCKMUTEX(Object pMutex);

}
