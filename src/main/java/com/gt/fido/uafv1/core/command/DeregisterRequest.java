/*
 * Mutable carrier of the fields the authenticator needs to remove one registration.
 */
package com.gt.fido.uafv1.core.command;

/**
 * Authenticator Deregister command.
 */
public class DeregisterRequest {
    public byte authenticatorIndex;
    public byte[] appId;
    public byte[] keyHandle;
    public byte[] khAccessToken;
}
