package com.gt.fido.uafv1.core.command;

import com.gt.fido.uafv1.core.display.TcDisplayPngCharacteristic;

/**
 * Authenticator GetInfo result. authenticatorInfos holds one entry, and each entry's metadata
 * object is created with it.
 */
public class RegistrationInfoResponse {
    public short statusCode;
    public byte apiVersion;
    public RegistrationMetadata[] authenticatorInfos = new RegistrationMetadata[1];

    public static class RegistrationMetadata {
        public byte authenticatorIndex;
        public byte[] aaid;
        public AuthenticatorMetadata metadata = new AuthenticatorMetadata();
        public byte[] tcDisplayContentType;
        public TcDisplayPngCharacteristic[] tcDisplayPngCharacteristics;
        public byte[] assertionScheme;
        public short[] attestationTypes;
        public String[] supportedExtensionIds;
    }

    /**
     * authenticatorType carries the UAF authenticator flags (0x2 = roaming).
     */
    public static class AuthenticatorMetadata {
        public short authenticatorType;
        public byte maxKeyHandles;
        public int userVerification;
        public int keyProtection;
        public int matcherProtection;
        public int transactionConfirmationDisplay;
        public int authenticationAlgorithm;
    }
}
