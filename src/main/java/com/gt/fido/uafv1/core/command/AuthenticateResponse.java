package com.gt.fido.uafv1.core.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Authenticator Sign result: statusCode 0 on success and the TLV assertion.
 */
public class AuthenticateResponse {
    public short statusCode;
    public byte[] assertion;
    public List<byte[]> userKeyHandles = new ArrayList<>();
}
