/*
 * Names the two kinds of token the wrapper distinguishes.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

public enum TokenType {
    VSE,
    ENCRYPTER,
}
