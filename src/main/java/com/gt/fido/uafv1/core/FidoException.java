/*
 * Checked exception parsers throw internally, then catch to return null.
 */
package com.gt.fido.uafv1.core;

public class FidoException extends Exception {
    public FidoException(String message) {
        super(message);
    }
}
