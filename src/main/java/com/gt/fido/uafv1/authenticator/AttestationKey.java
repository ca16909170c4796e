/*
 * Native upload call taking a session handle; its library loads on class initialization.
 */
package com.gt.fido.uafv1.authenticator;

public class AttestationKey {
    public native static int uploadAttestationKey1005(long sessionHandle);

    static {
        System.loadLibrary("SecretCore");
    }
}
