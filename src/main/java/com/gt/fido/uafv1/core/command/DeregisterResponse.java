/*
 * Carries only the authenticator's status code for a Deregister command.
 */
package com.gt.fido.uafv1.core.command;

public class DeregisterResponse {
    public short statusCode;
}
