package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Base of the checked exceptions of this wrapper.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
