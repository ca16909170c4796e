/*
 * Unchecked exception type for the PKCS#11 wrapper layer; each of its four constructors only
 * forwards its arguments unchanged to the matching TokenRuntimeException constructor.
 */
package com.lorvalia.encrypter.pkcs.pkcs11.wrapper;

import com.lorvalia.encrypter.pkcs.pkcs11.TokenRuntimeException;

public class PKCS11RuntimeException extends TokenRuntimeException {

    public PKCS11RuntimeException() {
        super();
    }

    public PKCS11RuntimeException(Exception exception) {
        super(exception);
    }

    public PKCS11RuntimeException(String info) {
        super(info);
    }

    public PKCS11RuntimeException(String info, Exception exception) {
        super(info, exception);
    }

}
