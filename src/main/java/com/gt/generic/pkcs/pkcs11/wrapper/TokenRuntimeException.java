/*
 * An unchecked exception whose four constructors pass an optional message and an optional cause
 * straight to RuntimeException.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

/**
 * Base of the unchecked exceptions of this wrapper.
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
