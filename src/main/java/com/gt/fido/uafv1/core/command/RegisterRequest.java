package com.gt.fido.uafv1.core.command;

import com.gt.fido.uafv1.core.TransactionContent;

/**
 * Authenticator Register command (ASM to authenticator). khAccessToken is the KeyHandleHasher
 * hash of the appID that binds the key handle.
 */
public class RegisterRequest {
    public byte authenticatorIndex;
    public byte[] appId;
    public byte[] finalChallenge;
    public byte[] username;
    public short attestationType;
    public byte[] khAccessToken;
    public TransactionContent[] transactions;
}
