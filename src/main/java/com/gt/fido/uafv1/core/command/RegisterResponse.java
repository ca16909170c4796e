package com.gt.fido.uafv1.core.command;

/**
 * Authenticator Register result: statusCode 0 on success, the TLV assertion and the wrapped key
 * handle.
 */
public class RegisterResponse {
    public short statusCode;
    public byte[] assertion;
    public byte[] keyHandle;
}
