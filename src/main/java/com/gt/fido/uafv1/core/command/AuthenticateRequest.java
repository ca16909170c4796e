package com.gt.fido.uafv1.core.command;

import java.util.ArrayList;

/**
 * Authenticator Sign command. transaction is the text shown to the user (null for none);
 * keyHandles are the stored handles for the requested keyIDs.
 */
public class AuthenticateRequest {
    public byte authenticatorIndex;
    public byte[] appId;
    public byte[] finalChallenge;
    public byte[] keyHandle;
    public byte[] appIdHash;
    public byte[] transaction;
    public ArrayList<byte[]> keyHandles;
}
