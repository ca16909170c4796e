package com.lorvalia.encrypter.pkcs.pkcs11;

/*
 * Stand-in for the SD Encrypter vendor wrapper's unchecked exception base (not available).
 */
public class TokenRuntimeException extends RuntimeException {

    public TokenRuntimeException() {
        super();
    }

    public TokenRuntimeException(Exception cause) {
        super(cause);
    }

    public TokenRuntimeException(String message) {
        super(message);
    }

    public TokenRuntimeException(String message, Exception cause) {
        super(message, cause);
    }
}
